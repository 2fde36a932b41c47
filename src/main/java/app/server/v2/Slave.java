/*
 * Keeps process-wide configuration in public static fields that any code can read or assign
 * without an instance, plus helpers that answer purchase questions from BillingPreference. The
 * fields come in repeating blocks: mostly String slots preset to "", one List<AdsProviders> per
 * block, and two lists typed to the NonRepeatCount and LaunchNonRepeatCount entries that
 * AdsResponse parses. Nothing in this class fills or persists these fields, so their values last
 * only while the class stays loaded and start again from these defaults in each new process. The
 * billing helpers build a fresh BillingPreference from the given Context on every call.
 */
package app.server.v2;

import android.content.Context;

import app.inapp.BillingPreference;
import app.server.v4.AdsProviders;

import java.util.ArrayList;
import java.util.List;

public class Slave {

    /**
     * Text slots start at the empty string rather than null, so String methods can be called on
     * them before any assignment without a null check; an empty value therefore means "not yet
     * set" rather than missing.
     */
    public static String slaveText1 = "";
    public static String slaveText2 = "";
    public static String slaveText3 = "";
    public static String slaveText4 = "";
    public static String slaveText5 = "";
    /**
     * These five flags are static booleans with no initializer, so they start false and stay false
     * until some code assigns them.
     */
    public static boolean slaveFlag6;
    public static boolean slaveFlag7;
    public static boolean slaveFlag8;
    public static boolean slaveFlag9;
    public static boolean slaveFlag10;
    public static String slaveText11 = "";
    /**
     * Each block carries one provider list, which starts empty and mutable. Because the field is
     * public, code can either add to this list or swap in a different one, and readers holding the
     * old reference will not see the swap.
     */
    public static List<AdsProviders> slaveProviders12 = new ArrayList<>();
    public static String slaveText13 = "";
    public static String slaveText14 = "";
    public static String slaveText15 = "";

    /**
     * From here the blocks repeat a fixed shape: ten text slots, one provider list, then three
     * more text slots, with suffix numbers continuing in declaration order.
     */
    public static String slaveText16 = "";
    public static String slaveText17 = "";
    public static String slaveText18 = "";
    public static String slaveText19 = "";
    public static String slaveText20 = "";
    public static String slaveText21 = "";
    public static String slaveText22 = "";
    public static String slaveText23 = "";
    public static String slaveText24 = "";
    public static String slaveText25 = "";
    public static List<AdsProviders> slaveProviders26 = new ArrayList<>();
    public static String slaveText27 = "";
    public static String slaveText28 = "";
    public static String slaveText29 = "";

    /**
     * Provider lists sit at the same position in each block, so their suffixes step by fourteen
     * (12, 26, 40, 54, 68, 82, 96) until the longer block moves the next one to 112.
     */
    public static String slaveText30 = "";
    public static String slaveText31 = "";
    public static String slaveText32 = "";
    public static String slaveText33 = "";
    public static String slaveText34 = "";
    public static String slaveText35 = "";
    public static String slaveText36 = "";
    public static String slaveText37 = "";
    public static String slaveText38 = "";
    public static String slaveText39 = "";
    public static List<AdsProviders> slaveProviders40 = new ArrayList<>();
    public static String slaveText41 = "";
    public static String slaveText42 = "";
    public static String slaveText43 = "";

    public static String slaveText44 = "";
    public static String slaveText45 = "";
    public static String slaveText46 = "";
    public static String slaveText47 = "";
    public static String slaveText48 = "";
    public static String slaveText49 = "";
    public static String slaveText50 = "";
    public static String slaveText51 = "";
    public static String slaveText52 = "";
    public static String slaveText53 = "";
    public static List<AdsProviders> slaveProviders54 = new ArrayList<>();
    public static String slaveText55 = "";
    public static String slaveText56 = "";
    public static String slaveText57 = "";

    public static String slaveText58 = "";
    public static String slaveText59 = "";
    public static String slaveText60 = "";
    public static String slaveText61 = "";
    public static String slaveText62 = "";
    public static String slaveText63 = "";
    public static String slaveText64 = "";
    public static String slaveText65 = "";
    public static String slaveText66 = "";
    public static String slaveText67 = "";
    public static List<AdsProviders> slaveProviders68 = new ArrayList<>();
    public static String slaveText69 = "";
    public static String slaveText70 = "";
    /**
     * slaveText71 is the only slaveText field with a non-empty default, "3"; code that reads it
     * before any assignment gets that value instead of "".
     */
    public static String slaveText71 = "3";

    public static String slaveText72 = "";
    public static String slaveText73 = "";
    public static String slaveText74 = "";
    public static String slaveText75 = "";
    public static String slaveText76 = "";
    public static String slaveText77 = "";
    public static String slaveText78 = "";
    public static String slaveText79 = "";
    public static String slaveText80 = "";
    public static String slaveText81 = "";
    public static List<AdsProviders> slaveProviders82 = new ArrayList<>();
    public static String slaveText83 = "";
    public static String slaveText84 = "";
    public static String slaveText85 = "";

    public static String slaveText86 = "";
    public static String slaveText87 = "";
    public static String slaveText88 = "";
    public static String slaveText89 = "";
    public static String slaveText90 = "";
    public static String slaveText91 = "";
    public static String slaveText92 = "";
    public static String slaveText93 = "";
    public static String slaveText94 = "";
    public static String slaveText95 = "";
    public static List<AdsProviders> slaveProviders96 = new ArrayList<>();
    public static String slaveText97 = "";
    public static String slaveText98 = "";
    public static String slaveText99 = "";

    /**
     * This block breaks the pattern, with twelve text slots before its provider list instead of
     * ten, so the stride of the following suffixes shifts by two.
     */
    public static String slaveText100 = "";
    public static String slaveText101 = "";
    public static String slaveText102 = "";
    public static String slaveText103 = "";
    public static String slaveText104 = "";
    public static String slaveText105 = "";
    public static String slaveText106 = "";
    public static String slaveText107 = "";
    public static String slaveText108 = "";
    public static String slaveText109 = "";
    public static String slaveText110 = "";
    public static String slaveText111 = "";
    public static List<AdsProviders> slaveProviders112 = new ArrayList<>();
    public static String slaveText113 = "";
    public static String slaveText114 = "";
    public static String slaveText115 = "";

    public static String slaveText116 = "";
    public static String slaveText117 = "";
    public static String slaveText118 = "";
    public static String slaveText119 = "";
    public static String slaveText120 = "";
    public static String slaveText121 = "";
    public static String slaveText122 = "";
    public static String slaveText123 = "";
    public static String slaveText124 = "";
    public static String slaveText125 = "";
    public static List<AdsProviders> slaveProviders126 = new ArrayList<>();
    public static String slaveText127 = "";
    public static String slaveText128 = "";
    public static String slaveText129 = "";

    public static String slaveText130 = "";
    public static String slaveText131 = "";
    public static String slaveText132 = "";
    public static String slaveText133 = "";
    public static String slaveText134 = "";
    public static String slaveText135 = "";
    public static String slaveText136 = "";
    public static String slaveText137 = "";
    public static String slaveText138 = "";
    public static String slaveText139 = "";
    public static List<AdsProviders> slaveProviders140 = new ArrayList<>();
    public static String slaveText141 = "";
    public static String slaveText142 = "";
    public static String slaveText143 = "";

    public static String slaveText144 = "";
    public static String slaveText145 = "";
    public static String slaveText146 = "";
    public static String slaveText147 = "";
    public static String slaveText148 = "";
    public static String slaveText149 = "";
    public static String slaveText150 = "";
    public static String slaveText151 = "";
    public static String slaveText152 = "";
    public static String slaveText153 = "";
    /**
     * Unlike the surrounding slots, this one starts with a fixed store developer page address, so
     * readers get a non-empty link even if nothing assigns it.
     */
    public static String developerUrl = "https://play.google.com/store/apps/developer?id=ExampleStudio";
    public static String slaveText155 = "";
    public static String slaveText156 = "";
    public static String slaveText157 = "";

    /**
     * From here on, the text slots come in plain runs with no provider lists between them.
     */
    public static String slaveText158 = "";
    public static String slaveText159 = "";
    public static String slaveText160 = "";
    public static String slaveText161 = "";
    public static String slaveText162 = "";
    public static String slaveText163 = "";
    public static String slaveText164 = "";
    public static String slaveText165 = "";
    public static String slaveText166 = "";
    public static String slaveText167 = "";

    public static String slaveText168 = "";
    public static String slaveText169 = "";
    public static String slaveText170 = "";
    public static String slaveText171 = "";
    public static String slaveText172 = "";
    public static String slaveText173 = "";
    public static String slaveText174 = "";
    public static String slaveText175 = "";
    public static String slaveText176 = "";

    public static String slaveText177 = "";
    public static String slaveText178 = "";
    public static String slaveText179 = "";

    public static String slaveText180 = "";
    public static String slaveText181 = "";
    public static String slaveText182 = "";

    public static String slaveText183 = "";
    public static String slaveText184 = "";
    public static String slaveText185 = "";

    public static String slaveText186 = "";
    public static String slaveText187 = "";
    public static String slaveText188 = "";
    public static String slaveText189 = "";
    public static String slaveText190 = "";
    public static String slaveText191 = "";
    public static String slaveText192 = "";
    public static String slaveText193 = "";
    public static String slaveText194 = "";

    public static String slaveText195 = "";
    public static String slaveText196 = "";
    public static String slaveText197 = "";
    public static String slaveText198 = "";
    public static String slaveText199 = "";
    public static String slaveText200 = "";
    public static String slaveText201 = "";
    public static String slaveText202 = "";
    public static String slaveText203 = "";
    public static String slaveText204 = "";
    /**
     * Holds the same preset address as developerUrl, but as a separate field: assigning one does
     * not change the other.
     */
    public static String developerUrlAlt = "https://play.google.com/store/apps/developer?id=ExampleStudio";

    public static String slaveText206 = "";
    public static String slaveText207 = "";
    public static String slaveText208 = "";
    public static String slaveText209 = "";
    public static String slaveText210 = "";
    public static String slaveText211 = "";
    public static String slaveText212 = "";
    public static String slaveText213 = "";
    public static String slaveText214 = "";
    public static String slaveText215 = "";
    public static String slaveText216 = "";
    public static String slaveText217 = "";
    public static String slaveText218 = "";
    public static String slaveText219 = "";
    public static String slaveText220 = "";
    public static String slaveText221 = "";
    public static String slaveText222 = "";
    public static String slaveText223 = "";
    public static String slaveText224 = "";


    public static String slaveText225 = "";
    public static String slaveText226 = "";
    public static String slaveText227 = "";
    public static String slaveText228 = "";
    public static String slaveText229 = "";
    public static String slaveText230 = "";


    public static String slaveText231 = "";
    public static String slaveText232 = "";
    public static String slaveText233 = "";
    public static String slaveText234 = "";
    public static String slaveText235 = "";
    public static String slaveText236 = "";

    /**
     * Typed to the entries parsed from the "counts" key of AdsResponse. The list starts empty, and
     * assigning an AdsResponse list here shares that list rather than copying it.
     */
    public static ArrayList<NonRepeatCount> nonRepeatCountList = new ArrayList<>();

    public static String slaveText238 = "";
    public static String slaveText239 = "";
    public static String slaveText240 = "";
    public static String slaveText241 = "";

    /**
     * Same arrangement for entries from the "launch_counts" key. If null is assigned here, any
     * later iteration over this field throws NullPointerException.
     */
    public static ArrayList<LaunchNonRepeatCount> launchNonRepeatCountList = new ArrayList<>();

    public static String slaveText243 = "";
    public static String slaveText244 = "";
    public static String slaveText245 = "";
    public static String slaveText246 = "";
    public static String slaveText247 = "";
    public static String slaveText248 = "";
    public static String slaveText249 = "";
    public static String slaveText250 = "";
    public static String slaveText251 = "";
    public static String slaveText252 = "";

    // True when any of the stored billing flags is set.
    public static boolean hasAnyBillingPurchase(Context context) {
        // The flags are checked in the order third, fourth, second, first, fifth, and the || chain
        // stops at the first true one. The order changes only how many lookups run, not the
        // result; for example, with only the fifth flag set, all five lookups run before true is
        // returned.
        BillingPreference billingPreference = new BillingPreference(context);
        return billingPreference.isThirdPurchased() || billingPreference.isFourthPurchased() || billingPreference.isSecondPurchased() || billingPreference.isFirstPurchased() || billingPreference.isFifthPurchased();
    }

    /**
     * Each single-flag helper reads exactly one flag, so a purchase recorded under another slot
     * gives false here. For example, with only the second flag set, this returns false while
     * hasAnyBillingPurchase returns true.
     */
    public static boolean hasFirstBillingPurchase(Context context) {
        // A new BillingPreference is built on every call, so each answer reflects whatever the
        // preference holds at that moment; this class caches nothing.
        BillingPreference billingPreference = new BillingPreference(context);
        return billingPreference.isFirstPurchased();
    }

    public static boolean hasSecondBillingPurchase(Context context) {
        BillingPreference billingPreference = new BillingPreference(context);
        return billingPreference.isSecondPurchased();
    }

    public static boolean hasThirdBillingPurchase(Context context) {
        BillingPreference billingPreference = new BillingPreference(context);
        return billingPreference.isThirdPurchased();
    }

    public static boolean hasFourthBillingPurchase(Context context) {
        BillingPreference billingPreference = new BillingPreference(context);
        return billingPreference.isFourthPurchased();
    }

    /**
     * The fifth flag is the last one checked by hasAnyBillingPurchase, so it decides that result
     * only when the other four are all false.
     */
    public static boolean hasFifthBillingPurchase(Context context) {
        BillingPreference billingPreference = new BillingPreference(context);
        return billingPreference.isFifthPurchased();
    }


}
