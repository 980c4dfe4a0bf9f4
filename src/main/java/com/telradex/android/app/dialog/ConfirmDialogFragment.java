package com.telradex.android.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

/**
 * Simplifies confirmation dialogs based on
 * {@link android.support.v4.app.DialogFragment}.
 *  
 * The fragment has to be retainable (retain state on rotation) and it needs to be configurable
 * on creation through a newInstance method. How are we going to get the callbacks back ?
 * {@link com.telradex.android.app.dialog.ConfirmDialogFragment.PositiveListener} or
 * {@link com.telradex.android.app.dialog.ConfirmDialogFragment.NegativeListener}.
 * 
 * Possible callback strategies:
 * 
 * 1) <b>Default strategy</b> is resolving the parent activity, which must implement the interface and
 * hence will receive the callbacks via {@link PositiveListener} and {@link NegativeListener}.
 * 
 * 2) Using the {@link Fragment#setTargetFragment} (useful when presenting the dialog on a fragment that
 * does not implement the interfaces).
 * 
 * 3) Setting a listener directly.
 */
public class ConfirmDialogFragment extends DialogFragment {

	/** For use in ConfirmDialogFragment.getActivity().getFragmentManager().findFragmentByTag */
	public static final String TAG = ConfirmDialogFragment.class.getSimpleName();

	private CharSequence title;
	private CharSequence message;
	private CharSequence positiveText;
	private CharSequence negativeText;
    private PositiveListener positiveListener;
    private NegativeListener negativeListener;

	/**
	 * The same keys are used for the creation arguments and the saved state, so readArguments
	 * handles both.
	 */
	private static final String ARG_TITLE = "ARG_TITLE";
	private static final String ARG_MESSAGE = "ARG_MESSAGE";
	private static final String ARG_POSITIVE_BUTTON_TEXT = "ARG_POSITIVE_BUTTON_TEXT";
	private static final String ARG_NEGATIVE_BUTTON_TEXT = "ARG_NEGATIVE_BUTTON_TEXT";

	/**
	 * Opens confirmation dialog with given text and title, positive is configured to confirm action and
	 * negative is configured to cancel selected action.
	 * 
	 * @param title The title of the dialog
	 * @param message The message in the dialog
	 * @param positiveText Text to update positive button, a null value leaves default value
	 * @param negativeText Text to update negative button, a null value removes negative button
	 * @return A confirm dialog
	 */
	public static ConfirmDialogFragment newInstance(CharSequence title, CharSequence message,
			CharSequence positiveText, CharSequence negativeText) {
		// Null values are stored as-is; onCreateDialog treats null and empty text alike.
		Bundle bundle = new Bundle();
		bundle.putCharSequence(ARG_TITLE, title);
		bundle.putCharSequence(ARG_MESSAGE, message);
		bundle.putCharSequence(ARG_POSITIVE_BUTTON_TEXT, positiveText);
		bundle.putCharSequence(ARG_NEGATIVE_BUTTON_TEXT, negativeText);
		
		ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
		confirmDialogFragment.setArguments(bundle);
		return confirmDialogFragment;
	}
	
	public static interface PositiveListener {
		void onPositive();
	}
	
	public static interface NegativeListener {
		void onNegative();
	}

    /**
     * Provides the listener for the positive button: the one set directly, else the parent activity
     * or target fragment if it implements the interface, else a no-op listener.
     *
     * @return A positive listener.
     */
	@NonNull
	private PositiveListener getPositiveListener() {
		if (this.positiveListener != null) {
			return positiveListener;
		} else {
			FragmentActivity sourceActivity = getActivity();
			// Lookup order: the directly set listener, then the activity, then the target
			// fragment. The activity wins when both implement the interface.
			if (sourceActivity != null && sourceActivity instanceof PositiveListener) {
				return (PositiveListener) sourceActivity;
			} else {
				Fragment sourceFragment = getTargetFragment();
				if (sourceFragment != null && sourceFragment instanceof PositiveListener) {
					return (PositiveListener) sourceFragment;
				} else {
					//Noop positive listener
					return new PositiveListener() {
						@Override
						public void onPositive() {}
					};
				}
			}
		}
	}

    /**
     * Provides the listener for the negative button: the one set directly, else the parent activity
     * or target fragment if it implements the interface, else a no-op listener.
     *
     * @return A negative listener.
     */
    @NonNull
	private NegativeListener getNegativeListener() {
        if (this.negativeListener != null) {
            return negativeListener;
        } else {
            FragmentActivity sourceActivity = getActivity();
            if (sourceActivity != null && sourceActivity instanceof NegativeListener) {
                return (NegativeListener) sourceActivity;
            } else {
                Fragment sourceFragment = getTargetFragment();
                if (sourceFragment != null && sourceFragment instanceof NegativeListener) {
                    return (NegativeListener) sourceFragment;
                } else {
                    //Noop negative listener
                    return new NegativeListener() {
                        @Override
                        public void onNegative() {}
                    };
                }
            }
        }
	}

    /**
     * Override the default callback strategy, which includes the parent activity or fragment.
     *
     * @param negativeListener The listener to field the negative events.
     */
    public void setNegativeListener(NegativeListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Retaining the instance keeps directly set listeners across rotation, since they are not
        // saved in any bundle.
        setRetainInstance(true);
        // Back and outside touches do not dismiss, so the user has to press a button.
        setCancelable(false);
        
        Bundle arguments = getArguments();
        if (arguments != null) {
            readArguments(arguments);
        }
        // Saved state is read after the arguments and overrides them.
        if (savedState != null) {
            readArguments(savedState);
        }
    }
    
    private void readArguments(Bundle bundle) {
		title = bundle.getCharSequence(ARG_TITLE);
		message = bundle.getCharSequence(ARG_MESSAGE);
		positiveText = bundle.getCharSequence(ARG_POSITIVE_BUTTON_TEXT);
		negativeText = bundle.getCharSequence(ARG_NEGATIVE_BUTTON_TEXT);
    }
    
	/**
	 * The listener is looked up at click time, so after rotation the current activity receives the
	 * callback.
	 */
	private final OnClickListener positiveClickListener = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			getPositiveListener().onPositive();
		}
	};

	private final OnClickListener negativeClickListener = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			getNegativeListener().onNegative();
		}
	};

    @NonNull@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder =
				new AlertDialog.Builder(getActivity());

		if (!TextUtils.isEmpty(title)) {
        	builder.setTitle(title);
		}
        // A missing message is replaced by an empty string.
        builder.setMessage(TextUtils.isEmpty(message) ? "" : message);
        
        if (!TextUtils.isEmpty(positiveText)) {
			builder.setPositiveButton(positiveText, positiveClickListener);
		} else {
			// Null or empty positive text falls back to the platform "OK" label.
			builder.setPositiveButton(android.R.string.ok, positiveClickListener);
		}
		// With null or empty negative text there is no negative button, leaving only the positive
		// one.
		if (!TextUtils.isEmpty(negativeText)) {
			builder.setNegativeButton(negativeText, negativeClickListener);
		}

        return builder.create();
    }
    
    @Override
    public void onDestroyView() {
        // Keeps the retained dialog on screen across a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
		// Writes the current texts under the argument keys so onCreate can restore them from
		// savedState.
		super.onSaveInstanceState(bundle);
    	bundle.putCharSequence(ARG_TITLE, title);
    	bundle.putCharSequence(ARG_MESSAGE, message);
    	bundle.putCharSequence(ARG_POSITIVE_BUTTON_TEXT, positiveText);
    	bundle.putCharSequence(ARG_NEGATIVE_BUTTON_TEXT, negativeText);
    }
}
