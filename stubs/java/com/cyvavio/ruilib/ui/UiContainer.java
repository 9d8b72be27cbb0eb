// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: shared base of the containers (children, painting and input routing).
package com.cyvavio.ruilib.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class UiContainer extends UiComponent {
    final List<UiComponent> children = new ArrayList<>();

    public List<UiComponent> children() {
        return Collections.unmodifiableList(children);
    }

    @Override
    public void render(UiContext context) {
        for (UiComponent child : children) {
            child.render(context);
        }
    }

    /** The topmost (last added) child that takes the click wins. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (int i = children.size() - 1; i >= 0; i--) {
            if (children.get(i).mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    /** Releases go to every child, so a drag that left its component still ends. */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        boolean handled = false;
        for (UiComponent child : children) {
            handled |= child.mouseReleased(mouseX, mouseY, button);
        }
        return handled;
    }

    /** Drags go to every child; only a component holding a press acts on them. */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        boolean handled = false;
        for (UiComponent child : children) {
            handled |= child.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }
        return handled;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (int i = children.size() - 1; i >= 0; i--) {
            if (children.get(i).mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
                return true;
            }
        }
        return false;
    }
}
