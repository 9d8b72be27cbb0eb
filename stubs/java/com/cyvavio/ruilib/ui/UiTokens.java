// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: the spacing and size measures of a theme.
package com.cyvavio.ruilib.ui;

/**
 * @param smallGap            gap between closely related items (e.g. buttons in a row)
 * @param mediumGap           gap between the lines of a form
 * @param panelPadding        padding inside a {@link Panel}'s frame
 * @param buttonMinimumHeight height of a button unless set larger
 * @param buttonPadding       horizontal padding around a button's label
 * @param sliderKnobWidth     width of a slider's knob
 */
public record UiTokens(int smallGap, int mediumGap, int panelPadding, int buttonMinimumHeight,
        int buttonPadding, int sliderKnobWidth) {
}
