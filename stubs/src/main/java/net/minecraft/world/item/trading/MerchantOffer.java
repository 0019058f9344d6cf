// Stand-in for Minecraft 1.21.1 (one trade): written from the mod's calls.
package net.minecraft.world.item.trading;

import java.util.Optional;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private boolean rewardExp;
    private int specialPriceDiff;
    private int demand;
    private final float priceMultiplier;
    private final int xp;

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, Optional.empty(), result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, costB, result, 0, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, costB, result, uses, maxUses, xp, priceMultiplier, 0);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses, int xp,
                         float priceMultiplier, int demand) {
        this(baseCostA, costB, result, uses, maxUses, true, 0, demand, priceMultiplier, xp);
    }

    private MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses, boolean rewardExp,
                          int specialPriceDiff, int demand, float priceMultiplier, int xp) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.rewardExp = rewardExp;
        this.specialPriceDiff = specialPriceDiff;
        this.demand = demand;
        this.priceMultiplier = priceMultiplier;
        this.xp = xp;
    }

    public ItemStack getBaseCostA() {
        return baseCostA.itemStack();
    }

    /** Base count + floor(base * demand * multiplier, at least 0) + special price, clamped to 1..max stack size. */
    public ItemStack getCostA() {
        int base = baseCostA.count();
        int demandPrice = Math.max(0, (int) Math.floor(base * demand * priceMultiplier));
        return baseCostA.itemStack().copyWithCount(Math.clamp(base + demandPrice + specialPriceDiff, 1, baseCostA.itemStack().getMaxStackSize()));
    }

    public ItemStack getCostB() {
        return costB.map(ItemCost::itemStack).orElse(ItemStack.EMPTY);
    }

    public ItemCost getItemCostA() {
        return baseCostA;
    }

    public Optional<ItemCost> getItemCostB() {
        return costB;
    }

    public ItemStack getResult() {
        return result;
    }

    public ItemStack assemble() {
        return result.copy();
    }

    public int getUses() {
        return uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public void increaseUses() {
        uses++;
    }

    public void resetUses() {
        uses = 0;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    public int getDemand() {
        return demand;
    }

    /** demand + uses - (maxUses - uses), as at a restock. */
    public void updateDemand() {
        demand = demand + uses - (maxUses - uses);
    }

    public int getSpecialPriceDiff() {
        return specialPriceDiff;
    }

    public void setSpecialPriceDiff(int specialPriceDiff) {
        this.specialPriceDiff = specialPriceDiff;
    }

    public void resetSpecialPriceDiff() {
        specialPriceDiff = 0;
    }

    public void addToSpecialPriceDiff(int amount) {
        specialPriceDiff += amount;
    }

    public int getXp() {
        return xp;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    public boolean shouldRewardExp() {
        return rewardExp;
    }

    public void setRewardExp(boolean rewardExp) {
        this.rewardExp = rewardExp;
    }

    public boolean satisfiedBy(ItemStack playerOfferA, ItemStack playerOfferB) {
        // Matches cost A by item alone because this stub's ItemCost ignores components, whereas
        // the game's also checks the cost's component predicate.
        if (!baseCostA.test(playerOfferA) || playerOfferA.getCount() < getCostA().getCount()) {
            return false;
        }
        return costB.isEmpty() ? playerOfferB.isEmpty()
                : costB.get().test(playerOfferB) && playerOfferB.getCount() >= costB.get().count();
    }

    /** Takes the payment from the two stacks when they satisfy this offer. */
    public boolean take(ItemStack playerOfferA, ItemStack playerOfferB) {
        if (!satisfiedBy(playerOfferA, playerOfferB)) {
            return false;
        }
        playerOfferA.shrink(getCostA().getCount());
        if (!getCostB().isEmpty()) {
            playerOfferB.shrink(getCostB().getCount());
        }
        return true;
    }

    public MerchantOffer copy() {
        return new MerchantOffer(baseCostA, costB, result.copy(), uses, maxUses, rewardExp, specialPriceDiff, demand, priceMultiplier, xp);
    }

    @Override
    public String toString() {
        return getCostA() + costB.map(cost -> " + " + cost).orElse("") + " -> " + result + " (" + uses + "/" + maxUses + ")";
    }
}
