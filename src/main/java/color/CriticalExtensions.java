/*
 * Gathers the critical extension OIDs of all the certificates in the array into one set, so an OID
 * marked critical in several certificates appears once.
 */
package color;

import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.cert.X509CertificateHolder;

public final class CriticalExtensions
{
    public static Set collectCriticalOids(X509CertificateHolder[] certificateHolderArray)
    {
        // An empty array yields an empty set; a null array or a null element throws
        // NullPointerException.
        Set set = new HashSet();

        for (int i = 0; i != certificateHolderArray.length; i++)
        {
            set.addAll(certificateHolderArray[i].getCriticalExtensionOIDs());
        }

        return set;
    }
}
