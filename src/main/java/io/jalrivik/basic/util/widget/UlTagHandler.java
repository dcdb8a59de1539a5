package io.jalrivik.basic.util.widget;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/** Renders the list tags Html.fromHtml leaves out of a product description (shell). */
public class UlTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
    }
}
