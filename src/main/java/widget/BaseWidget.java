/*
 * Base class whose constructor accepts an owner and keeps nothing, so it holds no state.
 */
package widget;

public class BaseWidget {

    public BaseWidget(Object owner) {
    }
}
