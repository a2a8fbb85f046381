// Stand-in for the list factory that Google Play Billing bundles: builds the one-element list that
// the billing params take.
package d2;

public final class c_2 {
    private c_2() {}

    public static <E> d_2<E> f(E element) {
        d_2<E> list = new d_2<E>();
        list.add(element);
        return list;
    }
}
