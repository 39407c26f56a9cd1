/*
 * Static screen for the invoice notice: initLayout sets the layout, the title and fixed
 * instruction text from resources, and there is nothing to release.
 */
package com.norberel.eat.personal.invoice.fill;

import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;

/**
 * 页面描述：发票须知
 */

public class InvoiceInstructionActivity extends BaseActivity {

    private TextView instructionText;

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_invoice_instruction);
        setTitle(R.string.invoice_fill_right);

        instructionText = findViewById(R.id.invoice_instruction);
        instructionText.setText(R.string.invoice_instruction_content);
    }

    @Override
    protected final void releaseResources() {}
}
