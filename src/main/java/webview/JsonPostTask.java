/*
 * Serializes the message with JSONObject.toString into a postMessage call and runs it at once, on
 * the calling thread, as a kind 2 JsEvaluationTask.
 */
package webview;

import org.json.JSONObject;

/**
 * Hands a JSON message to the checkout page as a window message.
 */
public final class JsonPostTask implements Runnable {

    private final JSONObject message;

    public JsonPostTask(JSONObject message) {
        this.message = message;
    }

    @Override
    public void run() {
        new JsEvaluationTask("window.postMessage(" + message + ", '*');", 2).run();
    }
}
