/*
 * Turns an image id, sequence, page scene and resource position into a URL. It looks up the
 * scene's page resource and that position's settings, then formats them with ImageConfig.
 */
package com.norberel.imgcofig;

public class ImageMapModel {

    public static String getUrl(long imageId, int sequence, int imageScene, String resourcePosition) {

        // An empty string is returned when the scene has no page resource or the position has no
        // entry.
        String imageUrl = "";
        PageResource pageResource = ImageConfigProcessor.getInstance().getPageResource(imageScene);

        if (pageResource != null) {
            PageResource.ResourceOne resourceOne = pageResource.getResourceOne(resourcePosition);
            if (resourceOne != null) {
                String resourceType = ImageConfig.getImageType(resourceOne.resourceType);
                imageUrl = getImageUrl(imageId, sequence, resourceOne.businessType, getCode(resourceOne.code), resourceType);
            }
        }

        return imageUrl;
    }

    private static String getCode(String code) {
        return code;
    }


    public static String getImageUrl(long imageId, int sequence, int business, String code, String resourceType){
        return ImageConfig.getImageUrl(imageId, sequence, business, code, resourceType);
    }
}
