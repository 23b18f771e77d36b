package com.teldavio.contstant;

public class Constant {

    //@GCM sender id
    public static String SENDER_ID="YOUR_GCM_SENDER_ID";

    //@Restaurant phone number
    public static String PHONE_NUMBER="01632960000";

    //@Restaurant id
    public static String RES_ID="301";

    //@Cache name
    public static String CACHE_NAME="TAKEAWAY_CACHE";

    //@Base url of the api
    public static String BASE_URL="https://takeaway-api.example/API/";

    //@Categories api
    public static String CAT_API="category_new.php";

    //@Sub Categories api
    public static String SUB_CAT_API="subcategory_new.php";

    //@My order api
    public static String MY_ORDER_API="order_new.php";

    //@You favourite api
    public static String FAV_API="favourite_new.php";

    //@Loyalty point api
    public static String LOYALTY_API="loyality_new.php";

    //@Offers api
    public static String OFFER_API="offer_new.php";

    //@Generic api
    public static String GENERIC_API="generic.php";

    //@Login api
    public static String LOGIN_API="res_login.php";

    //@Forget api
    public static String FORGET_API="forget_psw.php";

    //@Update profile api
    public static String UPDATE_API="res_update.php";

    //@Sign up api
    public static String SIGN_UP_API="res_signup.php";

    //@Place order api
    public static String PLACE_ORDER_API="placeorder_api.php";

    //@Client token api
    public static String GET_CLIENT_TOKEN_API="get_client_token.php";


    //@Extras key
    public static String EXTRAS="Extras";

    //@Options key
    public static String OPTIONS="Options";

    //@Spice key
    public static String SPICE="Spice Level";

    //@Card payment name
    public static String CARD="Credit";

    //@Cash payment name
    public static String CASH="Cash";

     //@Delivery method name
    public static String DELIVERY="Delivery";

     //@Collection method name
    public static String COLLECTION="Collection";
}
