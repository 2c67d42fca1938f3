/*
 * Adds attribution and product fields to a caller-owned HashMap of event parameters. Each function
 * does nothing for a null argument and writes with put, so an existing key is overwritten. UTM,
 * action, search and screen values are added only when non-empty, while product fields are copied
 * unconditionally under "product_", "content_", "old_product_" or "new_product_" keys.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.domain.ReferenceUtm
import java.util.HashMap

object ReferenceUtil {

    fun appendRefUtmToParams(params: HashMap<String, Any>, refUTM: ReferenceUtm?) {
        refUTM?.let {
            // Each UTM field is checked on its own, so a partly filled ReferenceUtm adds only the
            // keys whose values are non-empty.
            if (refUTM.utmSource.isNotEmpty()) {
                params["utm_source"] = refUTM.utmSource
            }
            if (refUTM.utmMedium.isNotEmpty()) {
                params["utm_medium"] = refUTM.utmMedium
            }
            if (refUTM.utmContent.isNotEmpty()) {
                params["utm_content"] = refUTM.utmContent
            }
            if (refUTM.utmCampaign.isNotEmpty()) {
                params["utm_campaign"] = refUTM.utmCampaign
            }
        }
    }

    fun appendRefActionToParams(params: HashMap<String, Any>, refAct: ReferenceAction?) {
        refAct?.let {
            if (refAct.refAction.isNotEmpty()) {
                params["ref_action"] = refAct.refAction
            }
            if (refAct.refActionInfo.isNotEmpty()) {
                params["ref_action_info"] = refAct.refActionInfo
            }
        }
    }

    fun appendRefScreenToParams(params: HashMap<String, Any>, refScreen: ReferenceScreen?) {
        refScreen?.let {
            // Unlike the UTM and action fields, the screen fields are nullable, so both a null and
            // an empty value leave the key out.
            refScreen.refScreenType?.let {
                if (it.isNotEmpty()) params["ref_screen_type"] = it
            }

            refScreen.refScreenName?.let {
                if (it.isNotEmpty()) params["ref_screen_name"] = it
            }
        }
    }

    fun appendRefProductToParams(params: HashMap<String, Any>, refProduct: ReferenceProduct?) {
        refProduct?.let {
            // No emptiness checks here: every product field is put as-is, so empty values still
            // produce keys.
            params["product_id"] = refProduct.id
            params["product_type"] = refProduct.type
            params["product_name"] = refProduct.name
            params["product_category"] = refProduct.category
            params["product_subcategory"] = refProduct.subcategory
        }
    }

    /**
     * Same product data as appendRefProductToParams, but written under the "content_" key names,
     * with the id stored under "content_ids".
     */
    fun appendRefProductToParamsForFacebook(params: HashMap<String, Any>, refProduct: ReferenceProduct?) {
        refProduct?.let {
            params["content_ids"] = refProduct.id
            params["content_type"] = refProduct.type
            params["content_name"] = refProduct.name
            params["content_category"] = refProduct.category
            params["content_subcategory"] = refProduct.subcategory
        }
    }

    fun appendRefSearchToParams(params: HashMap<String, Any>, refSearch: ReferenceSearch?) {
        refSearch?.let {
            if (refSearch.term.isNotEmpty()) {
                params["ref_search_term"] = refSearch.term
            }

        }
    }

    /**
     * Each product is handled independently, so passing only one of them adds just its prefixed
     * keys.
     */
    fun appendRefExchangeProductsToParams(params: HashMap<String, Any>, refOldProduct: ReferenceProduct?, refNewProduct: ReferenceProduct?) {
        refOldProduct?.let {
            params["old_product_id"] = refOldProduct.id
            params["old_product_type"] = refOldProduct.type
            params["old_product_name"] = refOldProduct.name
            params["old_product_category"] = refOldProduct.category
            params["old_product_subcategory"] = refOldProduct.subcategory
        }

        refNewProduct?.let {
            params["new_product_id"] = refNewProduct.id
            params["new_product_type"] = refNewProduct.type
            params["new_product_name"] = refNewProduct.name
            params["new_product_category"] = refNewProduct.category
            params["new_product_subcategory"] = refNewProduct.subcategory
        }
    }

}
