// Stand-in for the native core (test class path only): the e-book side of the core (where a book's
// file is served, and DRM decryption) as Robolectric shadows working on CoreStore's catalogue. A
// product's "file" is its EPUB or PDF on the media server; the seed's books carry no DRM.
package host;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;
import com.brisatia.helper.SecurityHelper;
import com.brisatia.systemservice.EbookSystemService;
import com.brisatia.systemservice.EbookSystemServiceGetEpubFileData;
import com.brisatia.systemservice.EbookSystemServiceGetPdfFileData;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class ReadingShadows {
    private ReadingShadows() {}

    /** Why the server refuses the book's file to this token, or null: an unknown token, product or engine, or no access. */
    static Response refusal(long catalogId, String token, String engine) {
        if (CoreStore.customer == null || !CoreStore.customer.getToken().equals(token)) return CoreStore.fail("accessTokenInvalid");
        JSONObject row = CoreStore.productRow(catalogId);
        if (row == null || !row.optString("engine").equals(engine) || row.optString("file").isEmpty()) return CoreStore.fail("notFound");
        String reason = CustomerShadows.denial(CoreStore.record(Product.class, row));
        return reason.isEmpty() ? null : CoreStore.fail(reason);
    }

    @Implements(EbookSystemService.class)
    public static class ShadowEbookSystemService {
        @Implementation protected static EbookSystemServiceGetEpubFileData getEpubFile(long catalogId, String token) {
            Response refused = refusal(catalogId, token, "ebook-epub");
            if (refused != null) return new EbookSystemServiceGetEpubFileData(refused, "", false, "", "");
            return new EbookSystemServiceGetEpubFileData(CoreStore.ok(), CoreStore.productRow(catalogId).optString("file"), false, "", "");
        }

        @Implementation protected static EbookSystemServiceGetPdfFileData getPdfFile(long catalogId, String token) {
            Response refused = refusal(catalogId, token, "ebook-pdf");
            return new EbookSystemServiceGetPdfFileData(refused != null ? refused : CoreStore.ok(), refused != null ? "" : CoreStore.productRow(catalogId).optString("file"));
        }
    }

    /** DRM decryption is the core's secret: it refuses (no data), so a protected book cannot be read here. */
    @Implements(SecurityHelper.class)
    public static class ShadowSecurityHelper {
        @Implementation protected static byte[] decryptEpubData(byte[] data, boolean compressed, String key) { return new byte[0]; }
    }
}
