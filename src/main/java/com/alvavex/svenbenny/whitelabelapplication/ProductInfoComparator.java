package com.alvavex.svenbenny.whitelabelapplication;

import java.util.Comparator;

/**
 * Orders the library: subscriptions first, then issues, newest (highest id) first; the same type
 * and id count as one product.
 */
public class ProductInfoComparator implements Comparator<ProductInfo> {
    @Override
    public int compare(ProductInfo lhs, ProductInfo rhs) {
        if (lhs.getType() != rhs.getType()) {
            // Type 1 sorts ahead of any other type.
            return lhs.getType() == 1 ? -1 : 1;
        }
        // The arguments are swapped so that the higher id comes first: id 9 sorts before id 4.
        return Long.compare(rhs.getId(), lhs.getId());
    }
}
