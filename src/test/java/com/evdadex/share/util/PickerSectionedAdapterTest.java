/*
 * Checks how SearchRecyclerAdapter turns a list of sections into flat RecyclerView positions. Each
 * non-empty section takes one header position followed by one per item. getSectionItem maps an
 * item position back to its section index and its index within that section. A grid layout manager
 * gives headers the full row. Binding is checked by creating and binding a real holder and reading
 * its text.
 */
package com.evdadex.share.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.beans.Contacts;
import com.lorvirel.sharefiles.beans.MediaData;
import com.lorvirel.sharefiles.constants.MediaConstants;
import com.lorvirel.sharefiles.ui.adapters.SearchRecyclerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Positions of the sectioned base, through the search screen's adapter. */
@RunWith(RobolectricTestRunner.class)
public class PickerSectionedAdapterTest {

    /**
     * Wraps each name in a Contacts bean inside a MediaData typed as a contact, the kind of row
     * the adapter binds a media name for.
     */
    private static List<MediaData> contacts(String... names) {
        List<MediaData> list = new ArrayList<>();
        for (String name : names) {
            Contacts c = new Contacts();
            c.setContactName(name);
            MediaData m = new MediaData();
            m.setMediaType(MediaConstants.Companion.getTypeContact());
            m.setContacts(c);
            list.add(m);
        }
        return list;
    }

    /**
     * Creates a holder of the position's view type in a throwaway parent, binds it, and reads the
     * header title or the item's name field.
     */
    private static String bound(SearchRecyclerAdapter adapter, int position) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        TextView text = holder.itemView.findViewById(adapter.isSectionHeader(position) ? R.id.header : R.id.txt_medianame);
        return text.getText().toString();
    }

    @Test
    public void headersTakePositionsAndItemsMapToTheirSection() {
        Context context = RuntimeEnvironment.getApplication();
        // sections of 2, 0 and 3 items: the empty one has no header and no rows
        SearchRecyclerAdapter adapter = new SearchRecyclerAdapter(context, Arrays.asList("A", "B", "C"),
                Arrays.asList(contacts("a0", "a1"), contacts(), contacts("c0", "c1", "c2")));
        // Worked: header A at 0, a0 and a1 at 1 and 2, section B skipped, header C at 3, c0 to c2
        // at 4 to 6, giving 2 headers + 5 items = 7.
        assertEquals(7, adapter.getItemCount());
        assertTrue(adapter.isSectionHeader(0));
        assertTrue(adapter.isSectionHeader(3));
        assertFalse(adapter.isSectionHeader(4));
        // Pairs are {section index, index within section}; section C keeps index 2 although B
        // shows nothing.
        assertArrayEquals(new int[]{0, 1}, adapter.getSectionItem(2));
        assertArrayEquals(new int[]{2, 0}, adapter.getSectionItem(4));
        assertArrayEquals(new int[]{2, 2}, adapter.getSectionItem(6));
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
        assertEquals("A", bound(adapter, 0));
        assertEquals("a1", bound(adapter, 2));
        assertEquals("C", bound(adapter, 3));
        assertEquals("c2", bound(adapter, 6));

        // in a grid a header spans the row, an item one column
        GridLayoutManager grid = new GridLayoutManager(context, 3);
        adapter.attachLayoutManager(grid);
        // With 3 columns, header position 3 spans all 3 and item position 4 takes 1.
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(3));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(4));
    }
}
