// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: a named palette plus spacing tokens.
package com.cyvavio.ruilib.ui;

public record UiTheme(String name, UiPalette palette, UiTokens tokens) {
    public static final UiTheme DARK = new UiTheme("dark",
            new UiPalette(
                    0xFF1B1F24, // panel
                    0xFF3A424C, // border
                    0xFF2E353D, // divider
                    0xFF4FA3E0, // accent
                    0xFFE6E9ED, // text
                    0xFF9AA3AD, // mutedText
                    0xFF5C636B, // disabled
                    0xFF2A3038, // button
                    0xFF3B4552, // buttonHover
                    0xFF5CCB6F, // success
                    0xFFE8B23A, // warning
                    0xFFE5534B), // error
            new UiTokens(4, 6, 8, 20, 6, 6));
}
