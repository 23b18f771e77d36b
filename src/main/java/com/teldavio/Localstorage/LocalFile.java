/*
 * Keeps the signed-in customer's profile and several server responses in one private
 * SharedPreferences file, so other screens can read them without fetching them again. Every setter
 * writes through the single editor created in the constructor and commits at once, so the value is
 * on disk before the call returns. JSON blocks (common settings, delivery and collection times,
 * discounts, postcodes and promos) are stored as raw strings. The lookup helpers parse them again
 * on every call and turn missing or unparsable data into null or false. The address is one string
 * of <>-separated parts, and its third part is the postcode.
 */
package com.teldavio.Localstorage;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldavio.Utils.PostalCode;
import com.teldavio.contstant.Constant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalFile {

    private static final String PREFER_NAME = Constant.CACHE_NAME;
    private static final String IS_REGISTER = "isRegister";
    public static final String KEY_CUS_ID = "cus_id";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_NAME = "name";

    public static final String KEY_ADDRESS = "address";
    public static final String KEY_CONTACT = "contact";
    public static final String KEY_ID = "id";
    public static final String KEY_DISCOUNT_VAL = "discount_val";
    /**
     * pref reads and editor writes the same file; editor is created once in the constructor and
     * shared by every setter, each of which ends with commit().
     */
    SharedPreferences pref;
    Context _context;
    SharedPreferences.Editor editor;

    /**
     * Set to true only by addJSONFile and never cleared in this class, so isAddedLocalFile tells
     * whether the main JSON has ever been stored.
     */
    private static final String IS_ADDED = "IsAdded";

    private static final String FILE_NAME = "json";
    private static final String FILE_ORDER_NAME = "order_json";
    private static final String COMMON_OBJ = "common";
    private static final String DELIVERY_TIME = "delivery";
    private static final String COLLECTION_TIME = "collection";
    private static final String CODES = "codes";
    private static final String ORDER_DISCOUNT = "discounts";
    private static final String PROMO_OFFERS = "promos";

    public static final String KEY_FIRST_ORDER_DISCOUNT="first_order_discount";
    public static final String KEY_CURRENT_DATE="current_date";
    public static final String KEY_CACHE_DATE="cache_date";

    // Constructor
    public LocalFile(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREFER_NAME,Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Stores the whole profile in one commit and marks the user as registered; discount and
     * discount_val seed the values read by isFirstOrder and getFirstOrderDiscountVal, and address
     * is expected in the <>-separated form that getPostalCode and updatePostalCode split.
     */
    public void registerUser(String id,String cusid,String email,String name,String address,String phone,boolean discount,String discount_val) {
        editor.putBoolean(IS_REGISTER, true);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_ID, id);
        editor.putString(KEY_CUS_ID, cusid);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_ADDRESS, address);
        editor.putString(KEY_CONTACT, phone);
        editor.putBoolean(KEY_FIRST_ORDER_DISCOUNT, discount);
        editor.putString(KEY_DISCOUNT_VAL,discount_val);
        // commit() writes synchronously, so an isRegister() call made right after this sees true.
        editor.commit();
    }

    public String getUserName() {
        return pref.getString(KEY_NAME,null);
    }

    public String getUserId() {
        return pref.getString(KEY_ID,null);
    }

    public boolean isFirstOrder() {
        return pref.getBoolean(KEY_FIRST_ORDER_DISCOUNT, false);
    }

    public void setFirstOrder(boolean order) {
        editor.putBoolean(KEY_FIRST_ORDER_DISCOUNT, order);
        editor.commit();
    }

    public String getFirstOrderDiscountVal() {
        // Falls back to "0.00" when no value has been stored, so callers can still parse the
        // result as a number.
        return pref.getString(KEY_DISCOUNT_VAL,"0.00");
    }

    public String getCusId() {
        return pref.getString(KEY_CUS_ID,null);
    }

    public void updateCusId(String cusId) {
        editor.putString(KEY_CUS_ID,cusId);
        editor.commit();
    }

    public String getUserEmail() {
       return pref.getString(KEY_EMAIL,null);
    }

    public String getUserContact() {
        return pref.getString(KEY_CONTACT,null);
    }

    public String getUserAddress() {
        return pref.getString(KEY_ADDRESS,null);
    }

    /**
     * Returns the third <>-separated part, so it needs a stored address with at least three parts;
     * for example "a<>b<>PC<>d" gives "PC".
     */
    public String getPostalCode() {
        String address = pref.getString(KEY_ADDRESS,null);
        String s[] = address.split("<>");
        return s[2];
    }

    /**
     * Rebuilds the address from its first, second and fourth parts around the new code, so
     * "a<>b<>old<>d" with "NEW" becomes "a<>b<>NEW<>d"; the stored address needs at least four
     * parts, and any parts after the fourth are dropped.
     */
    public void updatePostalCode(String code){
        String address = pref.getString(KEY_ADDRESS,null);
        String s[] = address.split("<>");

        // address is stored as four parts joined by <>, the third being the postcode
        String new_address = s[0]+"<>"+s[1]+"<>"+code+"<>"+s[3];

        editor.putString(KEY_ADDRESS,new_address);
        editor.commit();
    }

    /**
     * False until registerUser has run.
     */
    public boolean isRegister(){
        return this.pref.getBoolean(IS_REGISTER,false);
    }

    public void addJSONFile(String json){
        editor.putBoolean(IS_ADDED,true);
        editor.putString(FILE_NAME,json);
        editor.commit();
    }

    /**
     * Unlike addJSONFile, this leaves the IS_ADDED flag untouched.
     */
    public void addOrderJSONFile(String json){
        editor.putString(FILE_ORDER_NAME,json);
        editor.commit();
    }

    public String getJSONFile(){
        return pref.getString(FILE_NAME,null);
    }

    public String getOrderJSONFile(){
        return pref.getString(FILE_ORDER_NAME,null);
    }
    public boolean isAddedLocalFile(){
        return pref.getBoolean(IS_ADDED,false);
    }

    public void setCommonObject(JSONObject obj){
        editor.putString(COMMON_OBJ,obj.toString());
        editor.commit();
    }

    public String getCommonObject(){
        return pref.getString(COMMON_OBJ,null);
    }

    /**
     * Parses the stored common object again on each call; a missing object, bad JSON or an absent
     * key is caught and gives null.
     */
    public String getValFromCommon(String key){
        String str = null;
        try {
            String commonObj = pref.getString(COMMON_OBJ, null);
            JSONObject obj = new JSONObject(commonObj);
            str = obj.getString(key);
        }catch (Exception e){
            e.printStackTrace();
        }
        return str;
    }

    public void setDeliveryTime(JSONObject obj){
        editor.putString(DELIVERY_TIME,obj.toString());
        editor.commit();
    }

    public void setCurrentDate(String cur_date){
        editor.putString(KEY_CURRENT_DATE,cur_date);
        editor.commit();
    }

    /**
     * Returns a fixed default date string until setCurrentDate has stored one.
     */
    public String getCurrentDate(){
        return pref.getString(KEY_CURRENT_DATE,"2015-05-20");
    }

    public void setCurrentCacheDate(String cur_date){
        editor.putString(KEY_CACHE_DATE,cur_date);
        editor.commit();
    }

    /**
     * Same fallback as getCurrentDate, but kept under its own key, so the two dates change
     * independently.
     */
    public String getCurrentCacheDate(){
        return pref.getString(KEY_CACHE_DATE,"2015-05-20");
    }

    public String getDeliveryTime(){
        return pref.getString(DELIVERY_TIME,null);
    }

    public void setCollectionTime(JSONObject obj){
        editor.putString(COLLECTION_TIME,obj.toString());
        editor.commit();
    }

    public String getCollectionTime(){
        return pref.getString(COLLECTION_TIME,null);
    }

    public void setCodes(JSONArray obj){
        editor.putString(CODES,obj.toString());
        editor.commit();
    }

    public String getCodes(){
        return pref.getString(CODES,null);
    }

    public void setPromoOffers(JSONArray obj){
        editor.putString(PROMO_OFFERS,obj.toString());
        editor.commit();
    }

    public String getPromoOffers(){
        return pref.getString(PROMO_OFFERS,null);
    }


    public void setOrderDiscount(JSONObject obj){
        editor.putString(ORDER_DISCOUNT,obj.toString());
        editor.commit();
    }

    /**
     * Reads one field of the object saved by setOrderDiscount and gives null if nothing was saved
     * or the key is absent.
     */
    public String getDiscountVal(String key){
        String str = null;
        try {
            String discount = pref.getString(ORDER_DISCOUNT, null);
            JSONObject obj = new JSONObject(discount);
            str = obj.getString(key);
        }catch (Exception e){
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Reads the "is_discount" boolean; missing data or a parse failure yields false, so no
     * discount is assumed.
     */
    public boolean isDiscountAvailable(){
        boolean is_discount = false;
        try {
            String discount = pref.getString(ORDER_DISCOUNT, null);
            JSONObject obj = new JSONObject(discount);
            is_discount = obj.getBoolean("is_discount");
        }catch (Exception e){
            e.printStackTrace();
        }
        return is_discount;
    }

    /**
     * Looks up one field in the JSON saved by setDeliveryTime; any failure gives null.
     */
    public String getValueFromDeliveryFood(String str){
        String deliveryfood = null;
        try {
           JSONObject obj = new JSONObject(getDeliveryTime());
           deliveryfood = obj.getString(str);
        }catch (Exception e){
            e.printStackTrace();
        }
        return deliveryfood;
    }

    /**
     * Same lookup against the JSON saved by setCollectionTime.
     */
    public String getValueFromCollectionFood(String str){
        String collectionfood = null;
        try {
            JSONObject obj = new JSONObject(getCollectionTime());
            collectionfood = obj.getString(str);
        }catch (Exception e){
            e.printStackTrace();
        }
        return collectionfood;
    }
    /**
     * Post codes stored in the cache
     * @return List of PostCodes
     */
    public ArrayList<PostalCode>getPostalCodeArrayList() throws JSONException {
        ArrayList<PostalCode>mPostCodeList=new ArrayList<>();
        String codes = pref.getString(CODES, null);
        JSONArray mJsonArray=new JSONArray(codes);
        for(int i=0;i<mJsonArray.length();i++){
            JSONObject jsonObject= mJsonArray.getJSONObject(i);
            mPostCodeList.add(new PostalCode(jsonObject.getString("id"),jsonObject.getString("postCode"),jsonObject.getString("price")));
        }
        return mPostCodeList;
    }


}
