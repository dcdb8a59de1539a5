/*
 * Realm-stored copy of a product, keyed by productId. It keeps display text, a rating, a tax
 * percentage, a comment count and a deliverable flag, plus one cached variant object and a list of
 * cached add-ons. Category ids, tags, images and thumbnail images are held as lists of RealmString
 * rather than plain String. Nothing here computes or checks values; every field is written and
 * read through a matching setter and getter.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ProductCache extends RealmObject {

    /**
     * The product id is the primary key, so two stored products cannot share it, and Realm will
     * not let it change on a managed object.
     */
    @PrimaryKey
    private String productId;
    private String name;
    private String description;
    private String image;
    /**
     * Rating and tax percentage are doubles stored exactly as given; no scaling or range check is
     * applied.
     */
    private double rating;
    private double taxPercentage;
    private int comments;
    private boolean deliverable;
    /**
     * Holds one ProductVariantCache reference, not a list, even though the getter and setter use a
     * plural name; it stays null until set.
     */
    private ProductVariantCache variants;
    /**
     * Add-ons are full cached objects, whereas the four lists below hold only RealmString entries.
     */
    private RealmList<ProductAddOnCache> addOns;
    private RealmList<RealmString> categories;
    private RealmList<RealmString> tags;
    private RealmList<RealmString> images;
    private RealmList<RealmString> thumbImages;

    /**
     * Realm needs a public no-argument constructor to build instances.
     */
    public ProductCache() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public RealmList<RealmString> getCategories() {
        return categories;
    }

    public void setCategories(RealmList<RealmString> categories) {
        this.categories = categories;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public RealmList<RealmString> getTags() {
        return tags;
    }

    public void setTags(RealmList<RealmString> tags) {
        this.tags = tags;
    }

    /**
     * False until setDeliverable is called, since that is the boolean default.
     */
    public boolean isDeliverable() {
        return deliverable;
    }

    public void setDeliverable(boolean deliverable) {
        this.deliverable = deliverable;
    }

    public ProductVariantCache getVariants() {
        return variants;
    }

    /**
     * Replaces the single variant reference; passing null leaves the product with no variant.
     */
    public void setVariants(ProductVariantCache variants) {
        this.variants = variants;
    }

    public RealmList<ProductAddOnCache> getAddOns() {
        return addOns;
    }

    public void setAddOns(RealmList<ProductAddOnCache> addOns) {
        this.addOns = addOns;
    }

    public RealmList<RealmString> getImages() {
        return images;
    }

    public void setImages(RealmList<RealmString> images) {
        this.images = images;
    }

    public RealmList<RealmString> getThumbImages() {
        return thumbImages;
    }

    public void setThumbImages(RealmList<RealmString> thumbImages) {
        this.thumbImages = thumbImages;
    }

    public double getTaxPercentage() {
        return taxPercentage;
    }

    public void setTaxPercentage(double taxPercentage) {
        this.taxPercentage = taxPercentage;
    }

    /**
     * Prints the variant and every add-on through their own toString, so the output grows with the
     * number of add-ons and list entries.
     */
    @Override
    public String toString() {
        return "ProductCache{" +
                "productId='" + productId + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", categories=" + categories +
                ", rating=" + rating +
                ", image='" + image + '\'' +
                ", comments=" + comments +
                ", taxPercentage=" + taxPercentage +
                ", tags=" + tags +
                ", images=" + images +
                ", thumbImages=" + thumbImages +
                ", deliverable=" + deliverable +
                ", variants=" + variants +
                ", addOns=" + addOns +
                '}';
    }
}
