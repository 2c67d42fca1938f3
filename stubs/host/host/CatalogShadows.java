// Stand-in for the native core (test class path only): the catalogue's side of the core (products,
// featured pages) as Robolectric shadows working on CoreStore's seeded catalogue.
package host;

import com.brisatia.domain.FeaturedData;
import com.brisatia.domain.Product;
import com.brisatia.helper.ProductHelper;
import com.brisatia.systemservice.FeaturedSystemService;
import com.brisatia.systemservice.FeaturedSystemServiceGetData;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

public final class CatalogShadows {
    private CatalogShadows() {}

    @Implements(ProductHelper.class)
    public static class ShadowProductHelper {
        /** The content type of a catalog type: ebook-magazine and ebook-newspaper are newsstand, ebook-abridgment is abridgment. */
        @Implementation protected static String getContentTypeFromCatalogType(String catalogType) {
            if (catalogType.contains("abridgment")) return "abridgment";
            if (catalogType.contains("magazine") || catalogType.contains("newspaper")) return "newsstand";
            if (catalogType.startsWith("ebook")) return "ebook";
            if (catalogType.contains("podcast")) return "podcast";
            if (catalogType.contains("uplay")) return "uplay";
            return "audiobook";
        }

        /** "read" for the e-book engines, "listen" for the others. */
        @Implementation protected static String getProductMediaType(Product product) {
            return product.getEngine().startsWith("ebook") ? "read" : "listen";
        }

        @Implementation protected static boolean isPodcastType(Product product) {
            return product.getIsPodcast() || getContentTypeFromCatalogType(product.getCatalogType()).equals("podcast");
        }
    }

    @Implements(FeaturedSystemService.class)
    public static class ShadowFeaturedSystemService {
        private static FeaturedSystemServiceGetData page(JSONObject page) {
            if (page == null) return new FeaturedSystemServiceGetData(CoreStore.fail("notFound"), new ArrayList<>(), "", "");
            return new FeaturedSystemServiceGetData(CoreStore.ok(), CoreStore.list(FeaturedData.class, page, "sections"), "", page.optString("name"));
        }

        /** The sections of the named featured page. */
        @Implementation protected static FeaturedSystemServiceGetData getDataByName(String screenName, String configJsonData) {
            return page(CoreStore.find("featuredPages", "name", screenName == null ? "" : screenName));
        }

        /** The sections of a layout page, by its id. */
        @Implementation protected static FeaturedSystemServiceGetData getDataById(long pageLayoutId, String configJsonData) {
            return page(CoreStore.find("featuredPages", "id", pageLayoutId));
        }
    }
}
