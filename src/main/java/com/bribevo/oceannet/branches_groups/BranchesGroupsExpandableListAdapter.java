/*
 * Backs a two-level checklist of branch groups and their branches, keeping the selection in
 * IndexPath lists rather than in the views. A group row's checkbox selects or clears every branch
 * of that group at once and redraws, while a branch row toggles only its own entry.
 * selectBranchesByIDs preloads a selection from stored IDs, and getSelectedBranches turns the
 * stored index paths back into Branch objects from the same list, so the list must keep its order
 * between selecting and reading.
 */
package com.bribevo.oceannet.branches_groups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import modals.Branch;
import modals.BranchesGroup;
import modals.IndexPath;

public class BranchesGroupsExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<BranchesGroup> mBranchesGroupsList;
    /**
     * Checked groups, each stored as IndexPath(group, 0); the row part is always 0 and only marks
     * the group.
     */
    private List<IndexPath> selectedGroupsIndexes;
    /**
     * Checked branches as (group index, branch index) pairs in the order they were added, which is
     * also the order getSelectedBranches returns them in.
     */
    private List<IndexPath> selectedIndexPaths;

    public BranchesGroupsExpandableListAdapter(Context context, List<BranchesGroup> branchesGroupsList) {
        mContext = context;
        this.mBranchesGroupsList = branchesGroupsList;
        this.selectedGroupsIndexes = new ArrayList<>();
        this.selectedIndexPaths = new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        return mBranchesGroupsList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return mBranchesGroupsList.get(i).getBranchesArray().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mBranchesGroupsList.get(groupPosition).getLocalizedName();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mBranchesGroupsList.get(groupPosition).getBranchesArray().get(childPosition).getLocalizedName();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.group_branches_groups, parent, false);
        }

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        TextView textView = (TextView) view.findViewById(R.id.textView);

        final BranchesGroup group = mBranchesGroupsList.get(groupPosition);
        textView.setText(group.getLocalizedName());

        // Row 0 is the fixed marker for a group entry. contains and remove match through
        // IndexPath.equals, so this fresh object finds a stored entry only if equals compares both
        // fields.
        final IndexPath indexPath = new IndexPath(groupPosition, 0);

        // The checked state is restored from the list on every bind, because a recycled row still
        // carries the state of the group it showed before.
        checkBox.setChecked(selectedGroupsIndexes.contains(indexPath));

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click has already flipped the checkbox, so isChecked gives the new state.
                if (checkBox.isChecked()) {
                    if (!selectedGroupsIndexes.contains(indexPath)) {
                        selectedGroupsIndexes.add(indexPath);
                    }

                    // Adds every branch of the group, skipping pairs already present so none is
                    // stored twice; e.g. a group of three with branch 1 already checked adds only
                    // (g,0) and (g,2).
                    for (int i = 0; i < group.getBranchesArray().size(); ++i) {
                        IndexPath indexPath = new IndexPath(groupPosition, i);
                        if (!selectedIndexPaths.contains(indexPath)) {
                            selectedIndexPaths.add(indexPath);
                        }
                    }

                    // Redraws so the expanded branch rows pick up their new checked state.
                    notifyDataSetChanged();
                } else {
                    if (selectedGroupsIndexes.contains(indexPath)) {
                        selectedGroupsIndexes.remove(indexPath);
                    }

                    // Clears every branch of the group, including branches that were checked one
                    // by one earlier.
                    for (int i = 0; i < group.getBranchesArray().size(); ++i) {
                        IndexPath indexPath = new IndexPath(groupPosition, i);
                        if (selectedIndexPaths.contains(indexPath)) {
                            selectedIndexPaths.remove(indexPath);
                        }
                    }

                    notifyDataSetChanged();
                }
            }
        });

        return view;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.child_branches_groups, parent, false);
        }

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        TextView textView = (TextView) view.findViewById(R.id.textView);

        textView.setText(mBranchesGroupsList.get(groupPosition).getBranchesArray().get(childPosition).getLocalizedName());

        final IndexPath indexPath = new IndexPath(groupPosition, childPosition);

        // Restored on every bind for the same reason as the group checkbox, since branch rows are
        // recycled too.
        checkBox.setChecked(selectedIndexPaths.contains(indexPath));

        // The whole row is the click target and the checkbox is toggled here by hand; only this
        // branch's entry changes, with no redraw.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.toggle();
                if (checkBox.isChecked()) {
                    if (!selectedIndexPaths.contains(indexPath)) {
                        selectedIndexPaths.add(indexPath);
                    }
                } else {
                    if (selectedIndexPaths.contains(indexPath)) {
                        selectedIndexPaths.remove(indexPath);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Returning false leaves taps to the row's own click listener above.
        return false;
    }

    public ArrayList<Branch> getSelectedBranches() {
        ArrayList<Branch> selectedBranches = new ArrayList<>();
        for (IndexPath indexPath : selectedIndexPaths) {
            // section is the group index and row the branch index, as built by the click handlers
            // and selectBranchesByIDs.
            selectedBranches.add(mBranchesGroupsList.get(indexPath.section).getBranchesArray().get(indexPath.row));
        }
        return selectedBranches;
    }

    /**
     * Marks each branch whose id, written as a decimal string, is in ids; e.g. id 12 matches "12".
     * Pairs are appended without the duplicate check the click handlers use.
     */
    public void selectBranchesByIDs(Set<String> ids) {
        for (int i = 0; i < mBranchesGroupsList.size(); i++) {
            BranchesGroup branchesGroup = mBranchesGroupsList.get(i);
            int counter = 0;
            for (int j = 0; j < branchesGroup.getBranchesArray().size(); j++) {
                int branchId = branchesGroup.getBranchesArray().get(j).getId();
                if (ids.contains(Integer.toString(branchId))) {
                    IndexPath indexPath = new IndexPath(i, j);
                    selectedIndexPaths.add(indexPath);
                    counter++;
                }
            }

            // A group is marked only when every branch in it matched; a group with no branches has
            // counter 0 equal to size 0, so it is marked as well.
            if (counter == branchesGroup.getBranchesArray().size()) {
                IndexPath indexPath = new IndexPath(i, 0);
                selectedGroupsIndexes.add(indexPath);
            }
        }
        // Redraws so rows already on screen show the loaded selection.
        notifyDataSetChanged();
    }

    public List<BranchesGroup> getBranchesGroupsList() {
        return mBranchesGroupsList;
    }
}
