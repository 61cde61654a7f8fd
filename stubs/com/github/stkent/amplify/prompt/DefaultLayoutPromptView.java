package com.github.stkent.amplify.prompt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the rating-prompt library's prompt view, which no package registry serves: it asks
 * the user to rate the app, and its button opens the app's store page. Hidden until shown.
 */
public class DefaultLayoutPromptView extends LinearLayout {

    public DefaultLayoutPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(32, 32, 32, 32);
        setVisibility(GONE);

        TextView question = new TextView(context);
        question.setText("Enjoying the app? Please rate it.");
        addView(question);

        Button rate = new Button(context);
        rate.setText("Rate");
        rate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getContext().getPackageName())));
            }
        });
        addView(rate);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
