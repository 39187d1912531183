// Stand-in for com.afollestad.materialdialogs.MaterialDialog (obfuscated name com.afollestad.materialdialogs.f, with a_2 = Builder and d_2 = InputCallback): the real classes.
package com.afollestad.materialdialogs;

import android.content.Context;

public class f extends MaterialDialog {

    protected f(a_2 builder) {
        super(builder);
    }

    /** MaterialDialog.Builder; its a(...) / b(...) / ... hand on to the real builder methods. */
    public static class a_2 extends MaterialDialog.Builder {

        public a_2(Context context) {
            super(context);
        }

        /** title(int). */
        public a_2 a(int titleRes) {
            title(titleRes);
            return this;
        }

        /** content(int). */
        public a_2 b(int contentRes) {
            content(contentRes);
            return this;
        }

        /** content(CharSequence). */
        public a_2 b(CharSequence content) {
            content(content);
            return this;
        }

        /** positiveText(int). */
        public a_2 c(int positiveRes) {
            positiveText(positiveRes);
            return this;
        }

        /** negativeText(int). */
        public a_2 d(int negativeRes) {
            negativeText(negativeRes);
            return this;
        }

        /** onPositive(callback). */
        public a_2 a(SingleButtonCallback callback) {
            onPositive(callback);
            return this;
        }

        /** onNegative(callback). */
        public a_2 b(SingleButtonCallback callback) {
            onNegative(callback);
            return this;
        }

        /** customView(layoutRes, wrapInScrollView). */
        public a_2 a(int layoutRes, boolean wrapInScrollView) {
            customView(layoutRes, wrapInScrollView);
            return this;
        }

        /** input(hint, prefill, allowEmptyInput, callback). */
        public a_2 a(CharSequence hint, CharSequence prefill, boolean allowEmptyInput, d_2 callback) {
            input(hint, prefill, allowEmptyInput, callback);
            return this;
        }

        /** build(). */
        public f b() {
            return new f(this);
        }

        /**
         * MaterialDialog.Builder's own build() makes a plain MaterialDialog, but this override,
         * which the inherited show() also goes through, makes an f, because d_2.onInput casts its
         * dialog to f. A d_2 given to a dialog that did not come from a_2 fails that cast,
         * although MaterialDialog.InputCallback accepts any dialog.
         */
        @Override
        public MaterialDialog build() {
            return b();
        }

        /** show(). */
        public f c() {
            f dialog = b();
            dialog.show();
            return dialog;
        }
    }

    /** MaterialDialog.InputCallback; onInput hands on to a(dialog, input). */
    public abstract static class d_2 implements InputCallback {

        @Override
        public void onInput(MaterialDialog dialog, CharSequence input) {
            a((f) dialog, input);
        }

        public abstract void a(f dialog, CharSequence input);
    }
}
