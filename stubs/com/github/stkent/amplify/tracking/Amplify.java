/*
 * Always shows the prompt at once, unlike Amplify, which checks its rules first.
 */
package com.github.stkent.amplify.tracking;

import com.github.stkent.amplify.prompt.DefaultLayoutPromptView;

/**
 * Stand-in for the rating-prompt library's entry point, which no package registry serves. It has
 * no rules of its own: the prompt is always ready and is shown at once.
 */
public final class Amplify {

    private static final Amplify sharedInstance = new Amplify();

    public static Amplify getSharedInstance() {
        return sharedInstance;
    }

    public void promptIfReady(DefaultLayoutPromptView promptView) {
        promptView.show();
    }
}
