// Stand-in for Material ChipGroup: a horizontal LinearLayout keeping one of its Chip children checked.
package com.google.android.material.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.List;

public class ChipGroup extends LinearLayout {

    public interface OnCheckedStateChangeListener {
        void onCheckedChanged(ChipGroup group, List<Integer> checkedIds);
    }

    private OnCheckedStateChangeListener listener;
    private boolean updating;

    public ChipGroup(Context context) {
        this(context, null);
    }

    public ChipGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnCheckedStateChangeListener(OnCheckedStateChangeListener l) {
        listener = l;
    }

    public List<Integer> getCheckedChipIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Chip && ((Chip) child).isChecked()) {
                ids.add(child.getId());
            }
        }
        return ids;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Checking a chip always unchecks the others, whereas Material's ChipGroup does so only
        // with singleSelection set. Chips also stay on one row instead of wrapping.
        if (child instanceof Chip) {
            Chip chip = (Chip) child;
            chip.setOnCheckedChangeListener(this::onChipChanged);
            if (chip.isChecked()) {
                onChipChanged(chip, true);
            }
        }
    }

    private void onChipChanged(CompoundButton chip, boolean isChecked) {
        if (updating) {
            return;
        }
        if (isChecked) {
            updating = true;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof Chip && child != chip) {
                    ((Chip) child).setChecked(false);
                }
            }
            updating = false;
        }
        if (listener != null) {
            listener.onCheckedChanged(this, getCheckedChipIds());
        }
    }
}
