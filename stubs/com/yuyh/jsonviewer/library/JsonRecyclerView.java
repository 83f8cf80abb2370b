/*
 * Stand-in for com.yuyh.jsonviewer.library.JsonRecyclerView: a scrolling view that shows the JSON
 * it is given, indented. Usable from layout XML.
 */
package com.yuyh.jsonviewer.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonRecyclerView extends ScrollView {
    private final TextView textView;

    public JsonRecyclerView(Context context) {
        this(context, null);
    }

    public JsonRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setTextIsSelectable(true);
        addView(textView);
    }

    /** Throws IllegalArgumentException when the text is not a JSON object or array. */
    public void bindJson(String json) {
        try {
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject) {
                textView.setText(((JSONObject) value).toString(2));
            } else if (value instanceof JSONArray) {
                textView.setText(((JSONArray) value).toString(2));
            } else {
                throw new IllegalArgumentException("not a JSON object or array: " + json);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
