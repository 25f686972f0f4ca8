package webview;

import org.json.JSONObject;

/**
 * Hands a JSON message to the checkout page as a window message. Kind 1 is the only one.
 */
public final class JsonPostTask implements Runnable {

    private final JSONObject message;

    public JsonPostTask(JSONObject message, int kind) {
        this.message = message;
    }

    @Override
    public void run() {
        new JsEvaluationTask("window.postMessage(" + message + ", '*');", 2).run();
    }
}
