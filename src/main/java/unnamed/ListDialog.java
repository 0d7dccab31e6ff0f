/*
 * The Builder collects a title, the items, a choice mode, a positive-button string resource, the
 * preselected positions and a request code into one Bundle, which becomes the fragment's
 * arguments. onCreateView reads them back under the same keys, so a key renamed on one side must
 * be renamed on the other. onSaveInstanceState stores the checked rows, and a recreated dialog
 * reads them instead of the preselection. setSelectedItems and setPositiveText must be called
 * before show(), because onCreateView uses both values without a fallback.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.tw.belrovio.dialogs.util.SparseBooleanArrayParcelable;
import com.tw.renlano.R;

/**
 * A list to choose from. Rows are CheckableLinearLayouts, so the ListView's checked state reaches
 * their check marks. The choice goes to the hosting activity's OptionListener when the positive
 * button is pressed; picking a row alone reports nothing.
 */
public class ListDialog extends AppCompatDialogFragment {
    /**
     * Set in onCreateView and read again by the positive button's click handler and by
     * onSaveInstanceState.
     */
    public ListView listView;

    /**
     * Starts a Builder bound to the given FragmentManager; the Builder's show() uses that manager.
     */
    public static Builder with(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout brings its own title view.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // Kept final so the click handler can turn a checked position back into its text.
        final String[] items = args.getStringArray("items");
        View view = inflater.inflate(R.layout.dialog_list, container, false);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(args.getString("title"));
        listView = view.findViewById(R.id.dialog_list);
        // 1 is ListView.CHOICE_MODE_SINGLE, 2 CHOICE_MODE_MULTIPLE.
        listView.setChoiceMode(args.getInt("choice_mode"));
        listView.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.item_list_choice, R.id.item_text, items));
        // A fresh dialog starts from the caller's selection; a recreated one from the rows the
        // user had checked before.
        if (savedInstanceState == null) {
            // Each value is a position in items, checked before the user touches the list.
            for (int position : args.getIntArray("selected")) {
                listView.setItemChecked(position, true);
            }
        } else {
            // Written under "checked" by onSaveInstanceState; both true and false entries are
            // replayed, so rows the user unchecked stay unchecked.
            SparseBooleanArrayParcelable checked = savedInstanceState.getParcelable("checked");
            for (int i = 0; i < checked.size(); i++) {
                listView.setItemChecked(checked.keyAt(i), checked.valueAt(i));
            }
        }
        TextView positive = view.findViewById(R.id.dialog_positive);
        positive.setText(args.getInt("positive"));
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entries can hold false for rows that were checked and then unchecked, so only
                // true values are reported, in ascending position order. For example, {0: true, 1:
                // false, 2: true} gives two calls, index 0 and then index 2.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                // If the activity does not implement OptionListener, the handler reports nothing
                // but still closes the dialog.
                if (getActivity() instanceof OptionListener) {
                    for (int i = 0; i < checked.size(); i++) {
                        if (checked.valueAt(i)) {
                            int index = checked.keyAt(i);
                            ((OptionListener) getActivity()).onOptionSelected(items[index], index, args.getInt("request_code"));
                        }
                    }
                }
                // Dismisses only after every callback has run, so the listener sees all choices
                // before the dialog goes.
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Wraps the live checked positions so the restore branch in onCreateView finds them under
        // the same key.
        outState.putParcelable("checked", new SparseBooleanArrayParcelable(listView.getCheckedItemPositions()));
    }

    public static class Builder {
        public final FragmentManager fragmentManager;
        /**
         * Filled by the setters and handed unchanged to the fragment in show().
         */
        public final Bundle args = new Bundle();

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setTitle(String title) {
            args.putString("title", title);
            return this;
        }

        public Builder setItems(String[] items) {
            args.putStringArray("items", items);
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            args.putInt("request_code", requestCode);
            return this;
        }

        public Builder setChoiceMode(int choiceMode) {
            args.putInt("choice_mode", choiceMode);
            return this;
        }

        public Builder setPositiveText(int resId) {
            args.putInt("positive", resId);
            return this;
        }

        public Builder setSelectedItems(int[] positions) {
            args.putIntArray("selected", positions);
            return this;
        }

        /**
         * The arguments Bundle is kept by the fragment across recreation, so onCreateView can read
         * it again after a configuration change.
         */
        public void show() {
            ListDialog dialog = new ListDialog();
            dialog.setArguments(args);
            dialog.show(fragmentManager, "ListDialog");
        }
    }
}
