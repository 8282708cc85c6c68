/*
 * Models a purchase for one service as a list of items, starting with a single item for the given
 * product, plus a mode and a credits flag.
 */
package mp.lib.model;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    public static class Item {
        private final String productName;
        private String creditName;

        Item(String productName) {
            this.productName = productName;
        }

        public void setCreditName(String creditName) {
            this.creditName = creditName;
        }
    }

    private final String serviceId;
    private final List<Item> items = new ArrayList<>();
    private int mode;
    private boolean hasCredits;

    public Purchase(String serviceId, String productName) {
        this.serviceId = serviceId;
        items.add(new Item(productName));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setHasCredits(boolean hasCredits) {
        this.hasCredits = hasCredits;
    }

    public Item getItem(int index) {
        // Index 0 is the product passed to the constructor. Any index past the list throws
        // IndexOutOfBoundsException.
        return items.get(index);
    }
}
