// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: the ARGB colours of a theme.
package com.cyvavio.ruilib.ui;

public record UiPalette(
        int panel,
        int border,
        int divider,
        int accent,
        int text,
        int mutedText,
        int disabled,
        int button,
        int buttonHover,
        int success,
        int warning,
        int error) {
}
