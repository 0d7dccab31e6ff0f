/*
 * Builder stores string resource ids and a request code in a Bundle; show attaches it as the
 * fragment's arguments and adds the fragment under a fixed tag. onCreateDialog reads the ids back
 * to build the alert. The buttons and dismissal report the request code through optional listener
 * interfaces.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A yes/no dialog. Its answers go to the activity that hosts the fragment, not to the Context
 * handed to {@link #with}: callers pass getBaseContext(), and after a recreation only the new host
 * is alive. Everything it shows is kept in the arguments, so the system can rebuild it.
 */
public class ConfirmDialog extends AppCompatDialogFragment {
    /** The request code reported when the caller set none. */
    public static final int DEFAULT_REQUEST_CODE = -1;

    /**
     * The context is not kept; only the fragment manager is used.
     */
    public static Builder with(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A dialog built without setRequestCode reports -1.
        final int requestCode = args.getInt("request_code", DEFAULT_REQUEST_CODE);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(args.getInt("content"))
                .setPositiveButton(args.getInt("positive"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A host that does not implement the interface gets no callback, but the
                        // dialog still closes.
                        if (getActivity() instanceof DialogAcceptListener) {
                            ((DialogAcceptListener) getActivity()).onDialogAccepted(requestCode);
                        }
                    }
                });
        // Title and negative button are optional: a resource id of 0 means the caller set none.
        if (args.getInt("title") != 0) {
            builder.setTitle(args.getInt("title"));
        }
        if (args.getInt("negative") != 0) {
            builder.setNegativeButton(args.getInt("negative"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity() instanceof DialogCancelListener) {
                        ((DialogCancelListener) getActivity()).onDialogCancelled(requestCode);
                    }
                }
            });
        }
        // Built fresh from the arguments each time, so a recreated fragment shows the same texts.
        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The framework's dismissal handling runs first, and the host is told afterwards.
        super.onDismiss(dialog);
        // Also follows either button, after its own callback.
        if (getActivity() instanceof DialogDismissListener) {
            ((DialogDismissListener) getActivity()).onDialogDismissed(getArguments().getInt("request_code", DEFAULT_REQUEST_CODE));
        }
    }

    /**
     * Each setter writes one key and returns the builder for chaining; keys never set read back as
     * 0.
     */
    public static class Builder {
        public final FragmentManager fragmentManager;
        public final Bundle args = new Bundle();

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setTitle(int resId) {
            args.putInt("title", resId);
            return this;
        }

        public Builder setContent(int resId) {
            args.putInt("content", resId);
            return this;
        }

        public Builder setPositiveText(int resId) {
            args.putInt("positive", resId);
            return this;
        }

        public Builder setNegativeText(int resId) {
            args.putInt("negative", resId);
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            args.putInt("request_code", requestCode);
            return this;
        }

        /**
         * Each call adds a new fragment; the shared tag does not stop a second one from being
         * shown.
         */
        public void show() {
            ConfirmDialog dialog = new ConfirmDialog();
            // Arguments are saved with the fragment, which is what lets the system rebuild the
            // dialog.
            dialog.setArguments(args);
            dialog.show(fragmentManager, "ConfirmDialog");
        }
    }
}
