/*
 * Final widget subclass whose only constructor, protected, passes null to the BaseWidget
 * constructor.
 */
package base;

import widget.BaseWidget;

public final class Stub extends BaseWidget {

    protected Stub() {
        super(null);
    }

}
