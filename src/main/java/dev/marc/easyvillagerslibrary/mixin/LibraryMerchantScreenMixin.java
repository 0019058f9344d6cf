/*
 * Adds a roll-target search above the villager trading screen, but only while roll mode is enabled
 * for this menu's container id. Controls are built lazily on the first render after each init:
 * init drops them, and render installs a text box, a Roll button and three suggestion buttons,
 * showing suggestions only while the box has focus. Each edit recomputes up to three tradeable
 * enchantments from the client registry, ranked by RollTargetSearch. Picking one fills the box and
 * stores its registry id, and Roll sends the id and the text to the server. While the box is
 * focused, it takes keys and typed characters.
 */
package dev.marc.easyvillagerslibrary.mixin;

import dev.marc.easyvillagerslibrary.client.LibraryMerchantScreenAccess;
import dev.marc.easyvillagerslibrary.client.TraderRollChoice;
import dev.marc.easyvillagerslibrary.client.TraderRollViewState;
import dev.marc.easyvillagerslibrary.merchant.RollTargetSearch;
import dev.marc.easyvillagerslibrary.network.TraderRollRequestPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MerchantScreen.class)
public abstract class LibraryMerchantScreenMixin extends AbstractContainerScreen<MerchantMenu>
        implements LibraryMerchantScreenAccess {
    /**
     * Null until the controls are installed, and again after each init.
     */
    @Unique
    private EditBox easyVillagersLibrary$search;
    /**
     * Suggestion buttons in display order; button i shows matches entry i.
     */
    @Unique
    private final List<Button> easyVillagersLibrary$choices = new ArrayList<>();
    /**
     * At most three entries, replaced on every text edit; empty when the normalized text is empty
     * or no level is loaded.
     */
    @Unique
    private List<TraderRollChoice> easyVillagersLibrary$matches = List.of();
    /**
     * Registry raw id of the clicked suggestion, or -1 when none is chosen; any text edit resets
     * it.
     */
    @Unique
    private int easyVillagersLibrary$selected = -1;
    /**
     * Whether the controls have been added since the last init.
     */
    @Unique
    private boolean easyVillagersLibrary$installed;

    /**
     * Present only so the class can extend AbstractContainerScreen and reach its fields.
     */
    private LibraryMerchantScreenMixin(MerchantMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /**
     * Clearing the flag and the references makes the next render add fresh controls at the current
     * leftPos and topPos.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void easyVillagersLibrary$resetControls(CallbackInfo callback) {
        easyVillagersLibrary$installed = false;
        easyVillagersLibrary$search = null;
        easyVillagersLibrary$choices.clear();
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void easyVillagersLibrary$addControls(
            GuiGraphics graphics, int mouseX, int mouseY, float tick, CallbackInfo callback) {
        // Checked on every frame rather than in init, so the controls appear once roll mode is
        // enabled for this container id, even if init has already run.
        if (!easyVillagersLibrary$isTraderRollScreen()) {
            return;
        }
        if (!easyVillagersLibrary$installed) {
            easyVillagersLibrary$install();
        }
        // Example: with two matches and a focused box, buttons 0 and 1 show and button 2 hides; an
        // unfocused box hides all three.
        for (int i = 0; i < easyVillagersLibrary$choices.size(); i++) {
            easyVillagersLibrary$choices.get(i).visible =
                    easyVillagersLibrary$search.isFocused() && i < easyVillagersLibrary$matches.size();
        }
    }

    /**
     * Drawn after the screen's backdrop and under the widgets.
     */
    @Inject(method = "renderBg", at = @At("TAIL"))
    private void easyVillagersLibrary$drawHeader(
            GuiGraphics graphics, float tick, int mouseX, int mouseY, CallbackInfo callback) {
        if (!easyVillagersLibrary$isTraderRollScreen()) {
            return;
        }
        // Dark strip from 40 to 2 pixels above the panel, behind the title row and the search row;
        // the suggestion buttons stack just above it, from topPos - 99 to topPos - 43.
        graphics.fill(leftPos, topPos - 40, leftPos + 207, topPos - 2, 0xFF252525);
        graphics.drawString(
                font, "Library auto-roll \u00b7 choose a book", leftPos + 5, topPos - 36, 0xFFE0E0E0, false);
    }

    @Unique
    private void easyVillagersLibrary$install() {
        // Set first so the install runs only once per init, whatever later render calls do.
        easyVillagersLibrary$installed = true;
        // The box spans leftPos + 5 to + 151, and the Roll button sits beside it from + 155 to +
        // 203.
        easyVillagersLibrary$search = addRenderableWidget(
                new EditBox(font, leftPos + 5, topPos - 23, 146, 18, Component.literal("Roll target")));
        easyVillagersLibrary$search.setMaxLength(80);
        easyVillagersLibrary$search.setHint(Component.literal("Search enchantments..."));
        // Any edit drops the chosen id, because the text may no longer name that enchantment.
        easyVillagersLibrary$search.setResponder(value -> {
            easyVillagersLibrary$selected = -1;
            easyVillagersLibrary$updateMatches();
        });
        addRenderableWidget(Button.builder(Component.literal("Roll"), button -> {
                    int target = easyVillagersLibrary$selected;
                    // With nothing clicked, the first current match whose name equals the typed
                    // text exactly gives the id; if none matches, -1 is sent.
                    if (target < 0) {
                        target = easyVillagersLibrary$matches.stream()
                                .filter(choice -> RollTargetSearch.exactName(
                                        easyVillagersLibrary$search.getValue(), choice.name()))
                                .mapToInt(TraderRollChoice::rawId)
                                .findFirst()
                                .orElse(-1);
                    }
                    // Blank text sends nothing; otherwise the raw text travels with the id, so the
                    // server receives it even when the target is -1.
                    if (!easyVillagersLibrary$search.getValue().isBlank()) {
                        PacketDistributor.sendToServer(new TraderRollRequestPayload(
                                menu.containerId, target, easyVillagersLibrary$search.getValue()));
                    }
                })
                .bounds(leftPos + 155, topPos - 23, 48, 18)
                .build());
        for (int i = 0; i < 3; i++) {
            // Copy of the loop index, which the lambda needs because it cannot capture the
            // changing i.
            int index = i;
            var choice = Button.builder(Component.empty(), button -> {
                        // The match list may have shrunk since the button was labelled, so a click
                        // past its end is ignored.
                        if (index >= easyVillagersLibrary$matches.size()) {
                            return;
                        }
                        TraderRollChoice selected = easyVillagersLibrary$matches.get(index);
                        // setValue runs the responder, which resets the selection and recomputes
                        // matches, so the id must be stored after this call or it would be lost.
                        easyVillagersLibrary$search.setValue(selected.name());
                        easyVillagersLibrary$selected = selected.rawId();
                        // Unfocusing hides the suggestion buttons on the next frame.
                        easyVillagersLibrary$search.setFocused(false);
                    })
                    .bounds(leftPos + 5, topPos - 99 + i * 19, 198, 18)
                    .build();
            choice.visible = false;
            easyVillagersLibrary$choices.add(addRenderableWidget(choice));
        }
    }

    @Unique
    private void easyVillagersLibrary$updateMatches() {
        // Normalizing both the typed text and each choice's search text lets RollTargetSearch
        // compare them on equal terms.
        String needle = RollTargetSearch.normalize(easyVillagersLibrary$search.getValue());
        if (needle.isEmpty() || minecraft.level == null) {
            easyVillagersLibrary$matches = List.of();
        } else {
            Registry<Enchantment> registry =
                    minecraft.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
            // Keeps only enchantments in the tradeable tag; each choice pairs its raw registry id
            // with its display name at max level.
            easyVillagersLibrary$matches = registry.holders()
                    .filter(holder -> holder.is(EnchantmentTags.TRADEABLE))
                    .map(holder -> {
                        String name = Enchantment.getFullname(
                                        holder,
                                        holder.value().getMaxLevel())
                                .getString();
                        // Adding the resource id to the search text lets the id match as well; for
                        // minecraft:sharpness the tooltip key is
                        // enchantment.minecraft.sharpness.desc.
                        String id = holder.key().location().toString();
                        return new TraderRollChoice(
                                registry.getId(holder.value()),
                                name,
                                RollTargetSearch.normalize(name + " " + id),
                                Component.translatable("enchantment."
                                        + holder.key().location().getNamespace() + "."
                                        + holder.key().location().getPath() + ".desc"));
                    })
                    .filter(choice -> RollTargetSearch.matches(needle, choice.search()))
                    .sorted(Comparator.comparingInt(
                                    (TraderRollChoice choice) -> RollTargetSearch.priority(needle, choice.name()))
                            .thenComparing(TraderRollChoice::name))
                    .limit(3)
                    .toList();
        }
        // Buttons without a match keep their old label, but render hides them because their index
        // is past the match count.
        for (int i = 0; i < easyVillagersLibrary$choices.size(); i++) {
            if (i < easyVillagersLibrary$matches.size()) {
                TraderRollChoice choice = easyVillagersLibrary$matches.get(i);
                easyVillagersLibrary$choices.get(i).setMessage(Component.literal(choice.name()));
                easyVillagersLibrary$choices
                        .get(i)
                        .setTooltip(Tooltip.create(choice.description()));
            }
        }
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // While the box is focused, every key is consumed and returns true. Escape only unfocuses
        // the box instead of closing the screen, and other keys cannot trigger screen shortcuts.
        if (easyVillagersLibrary$search != null && easyVillagersLibrary$search.isFocused()) {
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                easyVillagersLibrary$search.setFocused(false);
                return true;
            }
            easyVillagersLibrary$search.keyPressed(key, scan, modifiers);
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        // Characters go to the box only while it has focus; otherwise the screen handles them as
        // usual.
        return easyVillagersLibrary$search != null && easyVillagersLibrary$search.isFocused()
                ? easyVillagersLibrary$search.charTyped(character, modifiers)
                : super.charTyped(character, modifiers);
    }

    @Override
    public boolean easyVillagersLibrary$isLibraryTradeScreen() {
        // This screen never acts as the library trade screen.
        return false;
    }

    @Override
    public boolean easyVillagersLibrary$isTraderRollScreen() {
        // Roll mode is tracked per container id, so it applies only to the menu whose id was
        // enabled.
        return TraderRollViewState.isEnabled(menu.containerId);
    }

    @Override
    public int easyVillagersLibrary$rightPanelX() {
        // Five pixels to the right of the screen's background image.
        return leftPos + imageWidth + 5;
    }

    @Override
    public int easyVillagersLibrary$rightPanelY() {
        return topPos;
    }

    @Override
    public boolean easyVillagersLibrary$handleLibraryFilterKey(int key, int scan, int modifiers) {
        // Returning false from the three handlers lets LibraryScreenInputMixin leave normal input
        // handling in place.
        return false;
    }

    @Override
    public boolean easyVillagersLibrary$handleLibraryFilterCharacter(char character, int modifiers) {
        return false;
    }

    @Override
    public boolean easyVillagersLibrary$handleDrawerScroll(double x, double y, double amount) {
        return false;
    }
}
