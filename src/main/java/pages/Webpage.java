package pages;

public final class Webpage {

    /**
     * Joins a url and a page with exactly one '/'.
     */
    public static String CatUrlPage(String url, String page) {
        boolean urlSlash = url.endsWith("/");
        boolean pageSlash = page.startsWith("/");
        if (urlSlash && pageSlash) {
            return url + page.substring(1);
        }
        return (urlSlash || pageSlash) ? url + page : url + "/" + page;
    }
}
