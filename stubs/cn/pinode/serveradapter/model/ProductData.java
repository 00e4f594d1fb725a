/* Stand-in for the billing server's product (see UserCenter): a discount price above 0 marks a discount. */
package cn.pinode.serveradapter.model;

public class ProductData {

    private final String name;
    private final double price;
    private final double discountPrice;
    private final String des;

    public ProductData(String name, double price, double discountPrice, String des) {
        this.name = name;
        this.price = price;
        this.discountPrice = discountPrice;
        this.des = des;
    }

    public String getName() {
        return name;
    }

    public boolean isDiscount() {
        return discountPrice > 0;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public double getPrice() {
        return price;
    }

    public String getDes() {
        return des;
    }
}
