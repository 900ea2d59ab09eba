/*
 * Turns a numeric card type, and for a few types a subtype, into a display label. It picks the
 * name of a string resource and resolves that name at runtime in the app's own package, so the
 * text follows the device locale. Most branches of the switch only pick the name, and the shared
 * tail looks it up with Resources.getIdentifier and reads it with Context.getString. Some cases
 * return early with their own lookup, some fall through into the next case, and unknown types give
 * an empty string.
 */
package idcard.scan;

import android.content.Context;
import android.content.res.Resources;

/**
 * Holds no state; its one static method can be called with any Context.
 */
public class CardTypeLabels {
    /**
     * subType is read only for card types 1001, 1005, 2010, 2012 and 2013 and is ignored for every
     * other type. ctx must belong to a package that defines each chosen name as a string resource.
     */
    public static String getCardTypeLabel(Context ctx, int cardType, int subType) {
        // id is used only by the early returns and the shared tail. The other three locals stay
        // unassigned only on the default branch, which returns, so every path that reaches the
        // lookup after the switch has set all three.
        int id;
        Resources resources;
        String packageName;
        String resName;
        // Codes not listed, such as 1, 3, 8 or 1002, go to the default branch.
        switch (cardType) {
            // Every case fetches the same Resources and package name; only resName differs, and
            // break hands all three to the lookup after the switch.
            case 2:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "ID_card";
                break;
            case 4:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "Interim_ID_card";
                break;
            case 5:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "china_driver";
                break;
            case 6:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "china_driving_license";
                break;
            case 7:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "ChineseOfficer";
                break;
            case 9:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "EPT_HK_Macau";
                break;
            case 10:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "TRTTTMTP";
                break;
            case 11:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "MRTTTP";
                break;
            case 12:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "visa";
                break;
            case 13:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "passport";
                break;
            case 14:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "HRPO";
                break;
            case 15:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "HRPR";
                break;
            case 16:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "Household_Register";
                break;
            case 22:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "NEEPT_HK_Macau";
                break;
            case 25:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "NTRTTTMTP";
                break;
            case 26:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "NTRTTTMTP_01";
                break;
            case 28:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "china_driver01";
                break;
            case 29:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "New_MRTTTP";
                break;
            case 30:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "China_Driving_License_Vice_Page";
                break;
            case 31:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "Residence_permitforHMT_residents_Portrait_Page";
                break;
            case 32:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "Residence_permitforHMT_residents_Authority_Page";
                break;
            case 33:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "Permanent_Residence_Permit_for_Aliens_Portrait_Page";
                break;
            // Subtypes 0, 1 and 2 each pick their own HK_IDcard name; for example cardType 1001
            // with subType 1 resolves HK_IDcard_2003.
            case 1001:
                if (subType == 0) {
                    resources = ctx.getResources();
                    packageName = ctx.getPackageName();
                    resName = "HK_IDcard";
                    break;
                } else if (subType == 1) {
                    resources = ctx.getResources();
                    packageName = ctx.getPackageName();
                    resName = "HK_IDcard_2003";
                    break;
                } else if (subType == 2) {
                    resources = ctx.getResources();
                    packageName = ctx.getPackageName();
                    resName = "HK_IDcard_2018";
                    break;
                }
                // other subtypes get the household register label
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "Household_Register";
                break;
            // Only subtype 1 goes through the shared lookup. Every other subtype, including 0,
            // resolves New_IDCard_Macau directly and returns.
            case 1005:
                if (subType == 1) {
                    resources = ctx.getResources();
                    packageName = ctx.getPackageName();
                    resName = "IDCard_Macau";
                    break;
                } else {
                    // Looks up and returns in one step instead of setting resName, so nothing
                    // after the switch runs on this path.
                    id = ctx.getResources().getIdentifier("New_IDCard_Macau", "string", ctx.getPackageName());
                    return ctx.getString(id);
                }
            // Gives the same label as case 1005 for subtypes other than 1, found the same way.
            case 1012:
                id = ctx.getResources().getIdentifier("New_IDCard_Macau", "string", ctx.getPackageName());
                return ctx.getString(id);
            case 1013:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "Shenzhen_Resident_Permit";
                break;
            case 1021:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "Beijingsscard";
                break;
            case 1030:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "National_health_insurance_card";
                break;
            case 1031:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "Taiwan_IDcard_front";
                break;
            case 1032:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "Taiwan_IDcard_reverse";
                break;
            case 1039:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "CXSS_Card_Portrait_Page";
                break;
            case 1041:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "CFSS_Card_Portrait_Page";
                break;
            case 2001:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "MyKad";
                break;
            case 2002:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "California_driver_license";
                break;
            case 2003:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "Driver_license";
                break;
            case 2004:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "Singapore_IDcard";
                break;
            case 2006:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "TD2_Machine_Readable_Travel_Documents";
                break;
            case 2009:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "TD1_Machine_Readable_Travel_Documents";
                break;
            // Subtypes 1 and 2 choose an Indonesia name and break. For example cardType 2010 with
            // subType 5 misses both checks and ends up reading Thailand_id_card.
            case 2010:
                if (subType == 1) {
                    resources = ctx.getResources();
                    packageName = ctx.getPackageName();
                    resName = "Indonesia_Id_Card_KEPT";
                    break;
                } else if (subType == 2) {
                    resources = ctx.getResources();
                    packageName = ctx.getPackageName();
                    resName = "Indonesia_Id_Card_KPT";
                    break;
                }
                // other subtypes fall through to the Thailand ID card label
            case 2011:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "Thailand_id_card";
                break;
            // Any other subtype runs into case 2013, where subType is tested again. So 2012 with
            // subType 3 yields Mexico_I_Portrait_Page_DE, and 2012 with subType 0 passes on to
            // case 2014 and yields Mexico_I_Reverse_Page.
            case 2012:
                if (subType == 1) {
                    resources = ctx.getResources();
                    packageName = ctx.getPackageName();
                    resName = "Thailand_Driving_License";
                    break;
                } else if (subType == 2) {
                    resources = ctx.getResources();
                    packageName = ctx.getPackageName();
                    resName = "Thailand_Driving_License_private";
                    break;
                }
                // other subtypes fall through to the Mexico labels
            case 2013:
                if (subType == 1) {
                    resources = ctx.getResources();
                    packageName = ctx.getPackageName();
                    resName = "Mexico_I_Portrait_Page_AB";
                    break;
                } else if (subType == 2) {
                    resources = ctx.getResources();
                    packageName = ctx.getPackageName();
                    resName = "Mexico_I_Portrait_Page_C";
                    break;
                } else if (subType == 3) {
                    resources = ctx.getResources();
                    packageName = ctx.getPackageName();
                    resName = "Mexico_I_Portrait_Page_DE";
                    break;
                }
                // other subtypes fall through to the reverse page label
            case 2014:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "Mexico_I_Reverse_Page";
                break;
            case 2016:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "Thailand_id_card_1";
                break;
            case 2021:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "Malaysia_Driving_license";
                break;
            case 2022:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "Philippine_ID_card";
                break;
            case 2031:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "Singapore_Driving_License";
                break;
            case 2041:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "Indonesia_Driving_License";
                break;
            case 2051:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "Japan_Driving_License";
                break;
            case 3000:
                resources = ctx.getResources();
                packageName = ctx.getPackageName();
                resName = "mrz";
                break;
            // Unknown types return the empty string rather than null, without any resource lookup.
            default:
                return "";
        }
        // getIdentifier finds a string resource in packageName by name and gives 0 when the name
        // is absent. getString(0) then throws Resources.NotFoundException, so every name set above
        // must exist in the app's string resources.
        id = resources.getIdentifier(resName, "string", packageName);
        return ctx.getString(id);
    }
}
