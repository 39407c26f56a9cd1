/*
 * Builds image URLs from an image id and per-resource settings, and holds the code tables those
 * settings use. The host is mutable static state read on every call, so setImgHost changes all
 * URLs built afterwards. The HTTP mode flag is kept separately and does not alter the host.
 */
package com.norberel.imgcofig;

public class ImageConfig {

    private static final String IMG_SUB_MAPURL = "%s/%s/%s_%s_%s_%s.%s";
    /**
     * Prepended directly to the path pattern, so a replacement host needs its own trailing slash.
     */
    private static String IMG_HOST_DEFAULT = "https://images.example/";

    public static final int PATH1_V = 99; // 取值范围为 0~num-1
    public static final int PATH2_V = 37; // 取值范围为 0~num-1

    private static String getImgHost() {
        return IMG_HOST_DEFAULT;
    }

    public static void setImgHost(String imgHost) {
        IMG_HOST_DEFAULT = imgHost;
    }

    private static String getImgMapUrl() {
        return getImgHost() + IMG_SUB_MAPURL;
    }

    /**
     * The two directory levels are the id modulo 99 and modulo 37, then the file name joins id,
     * sequence, business, code and extension. For id 1234, sequence 2, business 0, code M and jpg
     * this gives host + 46/13/1234_2_0_M.jpg. A negative id gives negative directory numbers.
     */
    public static String getImageUrl(long imageId, int sequence, int business, String code, String resourceType) {
        return String.format(getImgMapUrl(), (imageId % PATH1_V), imageId % PATH2_V, imageId, sequence, String.valueOf(business), code, resourceType);
    }

    public static String getImageType(int type) {

        // Any type other than I_PNG, including unknown values, yields jpg.
        String imageType = IResourceType.JPG;

        if (type == IResourceType.I_JPG) {
            imageType = IResourceType.JPG;
        } else if (type == IResourceType.I_PNG) {
            imageType = IResourceType.PNG;
        }

        return imageType;
    }

    public static int HTTP_MODE_CURR = 0;

    public static void setHttpModeCurr(int scheme) {
        HTTP_MODE_CURR = scheme;
    }

    /**
     * Only mode 1 counts as https; the default 0 and any other value do not.
     */
    public static boolean isHttps() {
        return HTTP_MODE_CURR == 1;
    }

    /**
     * Business values become the third part of the file name through String.valueOf.
     */
    public interface IBussinessType {
        public static final int PRODUCT = 0;
        public static final int PRODUCT_IMGTEXT_DETAIL = 1;
        public static final int CATEGORY_ICON = 2;
        public static final int STORE_INTRO = 3;
        public static final int REVERSE_UPLOAD = 4;
        public static final int HOME_TOP_BANNER = 5;
    }

    public interface IResourcePosition {

        public static final String PRODUCT_ICON = "product_icon";
        public static final String CART_PRODUCT_ICON = "cart_product_icon";
        public static final String ORDERS_PRODUCT_ICON = "orderlist_product_icon";
        public static final String ORDERSDETAIL_PRODUCT_ICON = "orderdetail_product_icon";

        public static final String CATEGORY_ICON = "category_icon";
        public static final String PRODUCTDETAIL_BANNER = "productdetail_banner";
        public static final String RPODUCTDETAIL_CONTENT = "productdetail_content";

        public static final String STORE_INTRO = "store_desc";
        public static final String REVERSE_UPLOAD = "reverse_upload";
    }

    /**
     * The int codes are what stored resources carry, and getImageType turns them into the string
     * extensions.
     */
    public interface IResourceType {
        public static final int I_JPG = 0;
        public static final int I_PNG = 1;
        public static final String JPG = "jpg";
        public static final String PNG = "png";
    }

    public interface ICode {

        public static final String C_N = "N";
        public static final String C_W = "W";
        public static final String C_NW = "N_W";
        public static final String C_L = "L";
        public static final String C_M = "M";
        public static final String C_S = "S";

    }

    public interface IPageType {
        public static final int CATEGORY = 1;
        public static final int PRODUCT_LIST = 2;
        public static final int PRODUCT_DETAIL = 3;
        public static final int SHOP_CART = 4;
        public static final int ORDER_LIST = 5;
        public static final int ORDER_DETAIL = 6;
        public static final int STORE_LIST = 7;
        public static final int REVERSE_UPLOAD = 8;
        public static final int HOME = 9;
    }
}
