/*
 * Modal promotion-detail dialog with a static helper that colors a template string in alternating
 * dark and red runs. totalPriceTips, detailLayout and addItemButton are package-private, so other
 * code in the package can fill and wire them. The close button is the only view given a listener
 * here, and it dismisses the dialog.
 */
package com.norberel.eat.store.shopcart;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.eat.R;

public final class PromoDetailDialog extends Dialog implements View.OnClickListener
{
    private View closeButton;

    TextView totalPriceTips;
    ViewGroup detailLayout;
    View addItemButton;

    public PromoDetailDialog(Context context)
    {
        super(context, R.style.dialog_commonbg);
        setContentView(R.layout.dialog_scart_promodetail);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        closeButton = findViewById(R.id.scart_promos_close);
        totalPriceTips = findViewById(R.id.scart_promos_totalprice_tips);
        detailLayout = findViewById(R.id.scart_promos_detaillayout);
        addItemButton = findViewById(R.id.scart_promos_additem_btn);
        
        closeButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v)
    {
        if (v.getId() == R.id.scart_promos_close)
        {
            dismiss();
        }
    }

    // Alternates dark and red color spans over the parts of the template.
    static SpannableString buildHighlightText(Context context, String template,
                                              String cutoffText, String discountText,
                                              int cutoffIndex) {
        int blackColor = context.getResources().getColor(R.color.color_333333);
        int redColor = context.getResources().getColor(R.color.color_d42a1d);

        // Offsets assume the template has two leading characters, then cutoffText, then
        // cutoffIndex more characters, then discountText plus one further character, then the
        // rest. For example, cutoffText "100", cutoffIndex 3 and discountText "20" give dark 0-2,
        // red 2-5, dark 5-8, red 8-11 and dark from 11 to the end. The template must therefore
        // reach at least 11 characters, or setSpan rejects the range.
        SpannableString highlightSpan = new SpannableString(template);
        highlightSpan.setSpan(new ForegroundColorSpan(blackColor), 0, 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        highlightSpan.setSpan(new ForegroundColorSpan(redColor),
                2, 2+cutoffText.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        highlightSpan.setSpan(new ForegroundColorSpan(blackColor),
                2+cutoffText.length(), 2+cutoffText.length() + cutoffIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The extra 1 stretches this red run one character past the end of discountText.
        highlightSpan.setSpan(new ForegroundColorSpan(redColor),
                2+cutoffText.length() +cutoffIndex,2+cutoffText.length() +cutoffIndex +discountText.length()+1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        highlightSpan.setSpan(new ForegroundColorSpan(blackColor),
                2 + cutoffText.length() + cutoffIndex + discountText.length() + 1,
                template.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return highlightSpan;
    }

}
