/*
 * Modal dialog for typing a cart item quantity, with minus and plus buttons around a text field.
 * The field is kept to at most two characters. Each edit or button press runs setCountUi, which
 * enables the buttons for the range 1 to 99 and shows a toast when the value falls outside it. The
 * soft keyboard is raised when the dialog attaches and hidden by hideKeyboardAndDismiss. The left
 * button runs that and then the optional leftClickListener. getCount parses the field and yields 0
 * when it cannot be read as a number.
 */
package com.norberel.eat.store.shopcart;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norberel.common.log.Logger;
import com.norberel.eat.R;

/**输入商品数量*/
public final class EditNumDialog extends Dialog implements View.OnClickListener
{
    private TextView tipsText;
    /**
     * Package-private, unlike tipsText and leftButton, so code in the same package can reach these
     * views directly.
     */
    EditText countEdit;
    private TextView leftButton;
    TextView rightButton;
    View subButton;
    View addButton;

    private View.OnClickListener leftClickListener;

    private Toast toast;

    public EditNumDialog(Context context)
    {
        super(context, R.style.dialog_commonbg);
        setContentView(R.layout.dialog_cart_editnum);
        // Back presses and outside taps do not close it, so it is closed by explicit calls such as
        // hideKeyboardAndDismiss.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        
        tipsText = findViewById(R.id.dialog_scart_text);
        countEdit = findViewById(R.id.dialog_scart_count);
        leftButton = findViewById(R.id.dialog_leftbtn);
        rightButton = findViewById(R.id.dialog_rightbtn);
        subButton = findViewById(R.id.dialog_scart_sub);
        addButton = findViewById(R.id.dialog_scart_add);

        subButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                // Dismisses first, then notifies the listener, which receives the left button
                // view.
                hideKeyboardAndDismiss();
                if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                }
            }
        });
        countEdit.addTextChangedListener(new TextWatcher() {
            private String lastText = "";
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.info("SCartEditDialog", " beforeTextChanged "+s);
                if (!TextUtils.isEmpty(s)) {
                    lastText = s.toString();
                }
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.info("SCartEditDialog", " onTextChanged "+s);
            }

            @Override
            public final void afterTextChanged(Editable s) {
                Logger.info("SCartEditDialog", " afterTextChanged "+s);
                // keep at most two digits
                if (s.length() > 2) {
                    // Trims in place. For example, typing a third digit into "12" gives "123",
                    // which is cut back to "12". The setText call then fires this watcher again
                    // with two characters, so the recursion stops there, and the cursor is put
                    // back at the end.
                    s = s.delete(2, s.length());
                    countEdit.setText(s.toString());
                    countEdit.setSelection(s.length());
                }
                // Passes false so typed text is never overwritten. An emptied field gives count 0,
                // which disables minus and shows the minimum-count toast.
                setCountUi(getCount(), false);
            }
        });
    }

    @Override
    public final void onClick(View v)
    {
        int id = v.getId();
        // Steps from the parsed value. On an empty field, plus yields 1 and writes it, while minus
        // yields -1, which only shows a toast and leaves the text unchanged.
        int count = getCount();
        if (id == R.id.dialog_scart_sub) {
            count--;
        } else if (id == R.id.dialog_scart_add) {
            count++;
        }
        setCountUi(count, true);
    }

    private void showToast(String text){
        // Cancels the previous toast so quick presses replace the message instead of queuing
        // several.
        if(toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getContext(), text, Toast.LENGTH_LONG);
        toast.show();
    }

    private void setCountUi(int count, boolean setText) {
        // The valid range is 1 to 99. Minus is enabled only above 1 and plus only below 99, so 1
        // disables minus and 99 disables plus.
        subButton.setEnabled(count > 1);
        addButton.setEnabled(99 > count);
        addButton.setSelected(99 > count);
        // Out-of-range values are reported but not clamped. The maximum message gets "99" as its
        // format argument.
        if (count <= 0) {
            showToast(getContext().getString(R.string.cart_minupdatenum_tips));
        } else if (99 < count){
            showToast(getContext().getString(R.string.cart_maxupdatenum_tips, "99"));
        }
        // Text is written only for button presses and only for in-range values, and the cursor is
        // then moved to its end.
        if (setText && count > 0 && 99 >= count) {
            countEdit.setText(String.valueOf(count));
            countEdit.setSelection(countEdit.getText().length());
        }
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (countEdit != null && getContext() != null) {
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(countEdit, 0);
        }
    }

    public final void hideKeyboardAndDismiss() {
        if (countEdit != null && getContext() != null) {
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(countEdit.getWindowToken(), 0);
        }
        dismiss();
    }

    public final int getCount() {
        int count = 0;
        try {
            // Integer.valueOf throws NumberFormatException on empty or non-numeric text. The
            // exception is caught, so the result falls back to 0.
            count = Integer.valueOf(countEdit.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
}
