/*
 * Pairs a section with a row and compares both, so an instance can serve as a map or set key.
 */
package modals;

/**
 * A row inside a section; equal by value.
 */
public class IndexPath {

    public int section;
    public int row;

    public IndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IndexPath)) {
            return false;
        }
        IndexPath other = (IndexPath) o;
        return section == other.section && row == other.row;
    }

    @Override
    public int hashCode() {
        // For example, (1, 2) hashes to 33. (0, 33) has the same hash, but equals still tells the
        // two apart.
        return 31 * section + row;
    }
}
