/*
 * Pairs the invoice form screen with its presenter. The view receives the presenter through
 * ResultCallback and exposes display, loading, toast and success callbacks. The presenter loads
 * stored invoice data and saves a filled request.
 */
package com.norberel.eat.personal.invoice.fill;

import com.norberel.common.mvp.Presenter;
import com.norberel.common.mvp.ResultCallback;
import com.norberel.eat.personal.domain.InInvoiceFill;
import com.norberel.eat.personal.domain.OutInvoiceFill;

public interface InvoiceFillContract {

    interface InvoiceView extends ResultCallback<InvoicePresenter> {
        void showInvoice(OutInvoiceFill data);

        void showLoading();

        void hideLoading();

        void hideStateView();

        void showToast(int messageId);

        void showToast(String message);

        void onSuccess();
    }

    interface InvoicePresenter extends Presenter<InvoiceView> {

        void loadInvoice();

        void saveInvoice(InInvoiceFill request);
    }
}
