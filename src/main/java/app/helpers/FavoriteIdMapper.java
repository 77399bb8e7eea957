/*
 * Func1 singleton that maps a Long through FavoritesService.f, plus two small arithmetic helpers.
 */
package app.helpers;

import com.alvavex.designd.favorites.service.FavoritesService;

import kotlin.ranges.IntRange;

import rx.functions.Func1;

public final class FavoriteIdMapper implements Func1{
    public static final FavoriteIdMapper instance = new FavoriteIdMapper();

    public static int lengthPlus(String str, int n) {
        // String.valueOf turns null into "null", so (null, 1) gives 5.
        return String.valueOf(str).length() + n;
    }

    public static int endPlus(IntRange intRange, int num) {
        return intRange.getEndInclusive() + num;
    }

    @Override public final Object call(Object it) {
        return FavoritesService.f((Long) it);
    }
}
