/*
 * An Html.TagHandler that draws li and ul as plain-text bullets. Both tags go through startLine,
 * so each item begins on its own line.
 */
package io.jalrivik.basic.util.widget;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Renders the list tags Html.fromHtml leaves out of a product description: each li starts a line
 * with a bullet, and the end of a ul ends the line. Html.fromHtml hands over only the tags it does
 * not render itself.
 */
public class UlTagHandler implements Html.TagHandler {

    private static final String BULLET = "\u2022 ";

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("li") && opening) {
            startLine(output);
            output.append(BULLET);
        } else if (tag.equalsIgnoreCase("ul") && !opening) {
            startLine(output);
        }
    }

    private void startLine(Editable output) {
        // Adds a newline only when the text is non-empty and not already at a line start, so
        // back-to-back tags never leave blank lines or a leading break.
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}
