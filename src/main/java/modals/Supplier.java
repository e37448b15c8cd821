/*
 * Declares a serializable Modal subtype that adds nothing to Modal's own members.
 */
package modals;

import java.io.Serializable;

public class Supplier extends Modal implements Serializable {
}
