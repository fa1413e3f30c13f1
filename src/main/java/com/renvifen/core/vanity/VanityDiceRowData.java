/*
 * Splits a group of vanity items into list rows of at most numColumns items. Each row holds its
 * own slice plus the whole group list, the group tag, the column count and the user id, for the
 * adapter to read.
 */
package com.renvifen.core.vanity;

import java.util.ArrayList;
import java.util.List;

public class VanityDiceRowData implements Comparable<VanityDiceRowData>
{

    private List<VanityItem> vanityItemsForRow;
    private final List<VanityItem> vanityItemsForGroup;
    private final VanityDiceAdapterFactory.VanityGroup vanityGroup;
    private int numColumns;
    private final long userId;

    public VanityDiceRowData(long userId, List<VanityItem> vanityItemsForRow, List<VanityItem> vanityItemsForGroup, VanityDiceAdapterFactory.VanityGroup group, int numColumns)
    {
        this.userId = userId;
        this.vanityItemsForRow = vanityItemsForRow;
        this.vanityItemsForGroup = vanityItemsForGroup;
        this.vanityGroup = group;
        this.numColumns = numColumns;
    }

    public List<VanityItem> getVanityItemsForRow()
    {
        return vanityItemsForRow;
    }

    @Override
    public int compareTo(VanityDiceRowData another)
    {
      // Every pair of rows compares as equal, so this imposes no order.
      return 0;
    }

    /**
     * Each full row gets a fresh list, and any remainder forms a final short row. For example, 7
     * items with 3 columns give rows of 3, 3 and 1, and an empty list gives no rows. With
     * numColumns 0 the size never equals it after an add, so all items land in one row.
     */
    public static List<VanityDiceRowData> fromList(long userId, List<VanityItem> vanityItems, int numColumns, VanityDiceAdapterFactory.VanityGroup vanityGroup)
    {
        List<VanityDiceRowData> vanityDiceRowDataList = new ArrayList<VanityDiceRowData>();
        List<VanityItem> items = new ArrayList<VanityItem>();

        for (int i = 0; i < vanityItems.size(); i++)
        {
            items.add(vanityItems.get(i));

            if (items.size() == numColumns)
            {
                // Every row shares the same vanityItems reference as its group list.
                vanityDiceRowDataList.add(new VanityDiceRowData(userId, items, vanityItems, vanityGroup, numColumns));

                items = new ArrayList<VanityItem>();
            }
        }

        if (items.size() > 0)
        {
            vanityDiceRowDataList.add(new VanityDiceRowData(userId, items, vanityItems, vanityGroup, numColumns));
        }

        return vanityDiceRowDataList;
    }

    public int getNumColumns()
    {
        return numColumns;
    }

    public long getUserId()
    {
        return userId;
    }

    public List<VanityItem> getVanityItemsForGroup()
    {
        return vanityItemsForGroup;
    }

    public VanityDiceAdapterFactory.VanityGroup getVanityGroup()
    {
        return vanityGroup;
    }
}
