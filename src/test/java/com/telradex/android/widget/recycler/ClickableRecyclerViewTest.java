/*
 * Lays out six text items in a three-column grid with a spacing decoration inside a 600 by 600
 * view, clicks one item and checks both the position passed to the click listener and the width
 * each item takes up.
 */
package com.telradex.android.widget.recycler;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickableRecyclerViewTest {

    private static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("item " + position);
        }

        @Override
        public int getItemCount() {
            // Six items in three columns give two full rows.
            return 6;
        }
    }

    @Test
    public void clickOnAnItemGivesItsPositionAndTheGridIsSpacedEvenly() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ClickableRecyclerView list = new ClickableRecyclerView(activity, null, 0);
        list.setLayoutManager(new GridLayoutManager(activity, 3));
        list.addItemDecoration(new GridSpacingItemDecoration(30, 3));
        list.setAdapter(new Items());
        final List<Integer> clicks = new ArrayList<>();
        list.setItemClickListener((parent, view, position) -> clicks.add(position));
        activity.setContentView(list);
        // Measuring and laying out by hand creates the child views that getChildAt needs.
        list.measure(600, 600);
        list.layout(0, 0, 600, 600);

        // Child 4 is the middle item of the second row; the listener must receive its adapter
        // position.
        list.getChildAt(4).performClick();
        assertEquals(List.of(4), clicks);
        Rect offsets = new Rect();
        list.getDecoratedBoundsWithMargins(list.getChildAt(4), offsets);
        // 600 pixels over three columns give 200 per column, so the child's width plus its spacing
        // offsets must fill exactly that.
        assertEquals(200, offsets.width());
    }
}
