// Stand-in for the list type that Google Play Billing bundles (built by c_2.f).
package d2;

import java.util.ArrayList;

public class d_2<E> extends ArrayList<E> {
}
