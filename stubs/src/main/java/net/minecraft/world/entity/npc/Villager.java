// Stand-in for Minecraft 1.21.1 (a villager: profession, level, xp, offers, trading): written from the mod's calls.
package net.minecraft.world.entity.npc;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class Villager extends LivingEntity implements Merchant {
    private VillagerData villagerData = new VillagerData(VillagerProfession.NONE, 1);
    protected MerchantOffers offers;
    private Player tradingPlayer;
    private int villagerXp;
    private boolean baby;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public void setVillagerData(VillagerData data) {
        if (data.getProfession() != villagerData.getProfession()) {
            offers = null;
        }
        villagerData = data;
    }

    @Override
    public MerchantOffers getOffers() {
        if (offers == null) {
            offers = new MerchantOffers();
            updateTrades();
        }
        return offers;
    }

    public void setOffers(MerchantOffers offers) {
        this.offers = offers;
    }

    @Override
    public void overrideOffers(MerchantOffers offers) {
    }

    /** Two of the profession's trades for the current level, as the game picks them (librarian level 1 only here). */
    protected void updateTrades() {
        if (villagerData.getProfession() != VillagerProfession.LIBRARIAN || villagerData.getLevel() != 1) {
            return;
        }
        List<Integer> listings = new ArrayList<>(List.of(0, 1, 2));
        for (int added = 0; added < 2 && !listings.isEmpty(); added++) {
            int listing = listings.remove(random.nextInt(listings.size()));
            offers.add(switch (listing) {
                case 0 -> new MerchantOffer(new ItemCost(Items.PAPER, 24), new ItemStack(Items.EMERALD), 16, 2, 0.05F);
                case 1 -> enchantedBookOffer();
                default -> new MerchantOffer(new ItemCost(Items.EMERALD, 9), new ItemStack(Items.BOOKSHELF), 12, 1, 0.05F);
            });
        }
    }

    private MerchantOffer enchantedBookOffer() {
        List<? extends Holder<Enchantment>> tradeable = level().registryAccess().registryOrThrow(Registries.ENCHANTMENT).holders()
                .filter(holder -> holder.is(EnchantmentTags.TRADEABLE)).toList();
        ItemStack book = new ItemStack(Items.BOOK);
        int price = 1;
        if (!tradeable.isEmpty()) {
            Holder<Enchantment> enchantment = tradeable.get(random.nextInt(tradeable.size()));
            int min = enchantment.value().getMinLevel();
            int level = min + random.nextInt(enchantment.value().getMaxLevel() - min + 1);
            book = EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantment, level));
            price = 2 + random.nextInt(5 + level * 10) + 3 * level;
            if (enchantment.is(EnchantmentTags.DOUBLE_TRADE_PRICE)) {
                price *= 2;
            }
            price = Math.min(price, 64);
        }
        return new MerchantOffer(new ItemCost(Items.EMERALD, price), Optional.of(new ItemCost(Items.BOOK)), book, 12, 1, 0.2F);
    }

    @Override
    public boolean isBaby() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    @Override
    public int getVillagerXp() {
        return villagerXp;
    }

    public void setVillagerXp(int xp) {
        villagerXp = xp;
    }

    @Override
    public void overrideXp(int xp) {
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        offer.increaseUses();
        villagerXp += offer.getXp();
    }

    @Override
    public void notifyTradeUpdated(ItemStack stack) {
    }

    @Override
    public SoundEvent getNotifyTradeSound() {
        return SoundEvents.VILLAGER_YES;
    }

    @Override
    public boolean showProgressBar() {
        return true;
    }

    @Override
    public boolean isClientSide() {
        return level().isClientSide;
    }

    @Override
    public void setTradingPlayer(Player player) {
        boolean stopped = tradingPlayer != null && player == null;
        tradingPlayer = player;
        if (stopped) {
            resetSpecialPrices();
        }
    }

    @Override
    public Player getTradingPlayer() {
        return tradingPlayer;
    }

    public boolean isTrading() {
        return tradingPlayer != null;
    }

    /** Every offer gets its uses back after its demand is updated. */
    public void restock() {
        // Minecraft also resends the offers to any trading player and records the restock time and
        // count.
        for (MerchantOffer offer : getOffers()) {
            offer.updateDemand();
            offer.resetUses();
        }
    }

    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // In Minecraft a held spawn egg, a sleeping villager or a sneaking player also falls
        // through, and a baby or offer-less villager shakes its head.
        if (!isAlive() || isTrading()) {
            return InteractionResult.PASS;
        }
        if (!isBaby() && !getOffers().isEmpty() && !level().isClientSide) {
            startTrading(player);
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    private void startTrading(Player player) {
        updateSpecialPrices(player);
        setTradingPlayer(player);
        openTradingScreen(player, getDisplayName(), villagerData.getLevel());
    }

    public void openTradingScreen(Player player, Component displayName, int level) {
        OptionalInt containerId = player.openMenu(new SimpleMenuProvider((id, inventory, owner) -> new MerchantMenu(id, inventory, this), displayName));
        if (containerId.isPresent() && !getOffers().isEmpty()) {
            player.sendMerchantOffers(containerId.getAsInt(), getOffers(), level, villagerXp, showProgressBar(), true);
        }
    }

    private void resetSpecialPrices() {
        for (MerchantOffer offer : getOffers()) {
            offer.resetSpecialPriceDiff();
        }
    }

    /** Hero of the Village (amplifier 0) takes 30% off the base first cost, at least 1. */
    private void updateSpecialPrices(Player player) {
        // Minecraft first shifts each price by the player's reputation times the offer's price
        // multiplier, a step left out here.
        if (player.hero) {
            for (MerchantOffer offer : getOffers()) {
                int discount = (int) Math.floor(0.3 * offer.getBaseCostA().getCount());
                offer.addToSpecialPriceDiff(-Math.max(discount, 1));
            }
        }
    }

    @Override
    protected Component getTypeName() {
        return Component.translatable(getType().getDescriptionId() + "." + villagerData.getProfession().name());
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        // Minecraft also saves the biome type, inventory, gossip and restock times, and the real
        // age rather than a fixed one.
        CompoundTag data = new CompoundTag();
        data.putString("profession", "minecraft:" + villagerData.getProfession().name());
        data.putInt("level", villagerData.getLevel());
        tag.put("VillagerData", data);
        tag.putInt("Xp", villagerXp);
        tag.putInt("Age", baby ? -24000 : 0);
        if (!getOffers().isEmpty()) {
            tag.put("Offers", getOffers().save(level().registryAccess()));
        }
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        CompoundTag data = tag.getCompound("VillagerData");
        villagerData = new VillagerData(VillagerProfession.byName(data.getString("profession").replace("minecraft:", "")), data.getInt("level"));
        villagerXp = tag.getInt("Xp");
        baby = tag.getInt("Age") < 0;
        // With no Offers tag this gives null, so the next getOffers rolls new trades, while
        // Minecraft keeps the current offers.
        offers = tag.contains("Offers") ? MerchantOffers.load(level().registryAccess(), tag.get("Offers")) : null;
    }
}
