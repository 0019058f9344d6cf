// Stand-in for Minecraft 1.21.1 (a merchant's trades): written from the mod's calls.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    /** Stand-in: every offer field, sent as the same NBT that save() writes. */
    public static final StreamCodec<RegistryFriendlyByteBuf, MerchantOffers> STREAM_CODEC = StreamCodec.of(
            (buffer, offers) -> {
                // The game writes each offer's fields directly to the buffer rather than wrapping
                // them in one NBT tag.
                CompoundTag tag = new CompoundTag();
                tag.put("offers", offers.save(buffer.registryAccess()));
                buffer.writeNbt(tag);
            },
            buffer -> load(buffer.registryAccess(), buffer.readNbt().get("offers")));

    /** The offer at the hinted index (above 0) if the payment satisfies it, else the first it satisfies, else null. */
    public MerchantOffer getRecipeFor(ItemStack paymentA, ItemStack paymentB, int index) {
        if (index > 0 && index < size()) {
            MerchantOffer offer = get(index);
            return offer.satisfiedBy(paymentA, paymentB) ? offer : null;
        }
        for (MerchantOffer offer : this) {
            if (offer.satisfiedBy(paymentA, paymentB)) {
                return offer;
            }
        }
        return null;
    }

    public MerchantOffers copy() {
        MerchantOffers copy = new MerchantOffers();
        for (MerchantOffer offer : this) {
            copy.add(offer.copy());
        }
        return copy;
    }

    /** Stand-in for the game's codec: a list of {buy, buyB?, sell, uses, maxUses, rewardExp, specialPrice, demand, priceMultiplier, xp}. */
    public Tag save(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (MerchantOffer offer : this) {
            CompoundTag tag = new CompoundTag();
            tag.put("buy", saveCost(offer.getItemCostA()));
            offer.getItemCostB().ifPresent(cost -> tag.put("buyB", saveCost(cost)));
            tag.put("sell", offer.getResult().saveOptional(registries));
            tag.putInt("uses", offer.getUses());
            tag.putInt("maxUses", offer.getMaxUses());
            tag.putBoolean("rewardExp", offer.shouldRewardExp());
            tag.putInt("specialPrice", offer.getSpecialPriceDiff());
            tag.putInt("demand", offer.getDemand());
            tag.putFloat("priceMultiplier", offer.getPriceMultiplier());
            tag.putInt("xp", offer.getXp());
            list.add(tag);
        }
        return list;
    }

    public static MerchantOffers load(HolderLookup.Provider registries, Tag tag) {
        MerchantOffers offers = new MerchantOffers();
        for (Tag entry : (ListTag) tag) {
            CompoundTag saved = (CompoundTag) entry;
            MerchantOffer offer = new MerchantOffer(loadCost(saved.getCompound("buy")),
                    saved.contains("buyB") ? Optional.of(loadCost(saved.getCompound("buyB"))) : Optional.empty(),
                    ItemStack.parseOptional(registries, saved.getCompound("sell")), saved.getInt("uses"), saved.getInt("maxUses"),
                    saved.getInt("xp"), saved.getFloat("priceMultiplier"), saved.getInt("demand"));
            offer.setSpecialPriceDiff(saved.getInt("specialPrice"));
            offer.setRewardExp(saved.getBoolean("rewardExp"));
            offers.add(offer);
        }
        return offers;
    }

    private static CompoundTag saveCost(ItemCost cost) {
        CompoundTag tag = new CompoundTag();
        // Writes only id and count; the game's cost codec can also write a components predicate.
        tag.putString("id", cost.item().getRegisteredName());
        tag.putInt("count", cost.count());
        return tag;
    }

    private static ItemCost loadCost(CompoundTag tag) {
        return new ItemCost(BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id"))), tag.getInt("count"));
    }
}
