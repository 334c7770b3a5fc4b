package com.melleria.sdk.plug.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.melleria.sdk.utils.SeaResUtil;

public class TipDialog extends DialogFragment {

    private String message;
    private String title;
    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener cancleListener;


    /**
     * Fragments are recreated through this no-argument constructor. Title and message come back
     * from the arguments; the listeners live only in fields, so a recreated dialog has no buttons
     * until they are set again.
     */
    public TipDialog() {
        super();
    }

    /**
     * 根据参数来创建dialog
     */
    public TipDialog(String title, String message) {
        this.message = message;
        this.title = title;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.title = getArguments().getString("title");
            this.message = getArguments().getString("message");
        }
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(this.title);
        b.setMessage(this.message);
        // A button is added only if its listener was set before onCreateDialog; with neither set,
        // the dialog has no buttons.
        if(this.cancleListener!=null)b.setNegativeButton(SeaResUtil.getString("lt_other_common_cancel"), this.cancleListener);
        if(this.confirmListener!=null)b.setPositiveButton(SeaResUtil.getString("lt_other_common_ok"), this.confirmListener);

        return b.create();
    }


    /**
     * 设置按键的监听
     */
    public void setOnCancleListener(DialogInterface.OnClickListener cancleListener) {
        this.cancleListener = cancleListener;
    }

    public void setOnConfirmListener(DialogInterface.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
