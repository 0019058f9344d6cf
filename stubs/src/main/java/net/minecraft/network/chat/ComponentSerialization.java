// Stand-in for Minecraft 1.21.1 (text saved in NBT, e.g. a custom name): written from the mod's calls.
package net.minecraft.network.chat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Stand-in shape: toTag/fromTag replace the game's codec; the wire sends the same tag. */
public final class ComponentSerialization {
    private ComponentSerialization() {
    }

    public static CompoundTag toTag(Component component) {
        MutableComponent text = (MutableComponent) component;
        CompoundTag tag = new CompoundTag();
        if (text.getText() != null) {
            tag.putString("text", text.getText());
        } else {
            tag.putString("translate", text.getKey());
            if (text.getArgs().length > 0) {
                ListTag args = new ListTag();
                for (Object arg : text.getArgs()) {
                    args.add(toTag(arg instanceof Component argument ? argument : Component.literal(String.valueOf(arg))));
                }
                tag.put("with", args);
            }
        }
        Style style = text.getStyle();
        if (style.getColor() != null) {
            // The colour is written as an int here, whereas the game's codec writes it as a string
            // such as a colour name or #RRGGBB.
            tag.putInt("color", style.getColor().getValue());
        }
        // Only true flags are written, and fromTag reads back only true, so an explicit false
        // comes back unset and will inherit from a parent style; the game's codec keeps false.
        if (style.isBold()) tag.putBoolean("bold", true);
        if (style.isItalic()) tag.putBoolean("italic", true);
        if (style.isUnderlined()) tag.putBoolean("underlined", true);
        if (style.isStrikethrough()) tag.putBoolean("strikethrough", true);
        if (style.isObfuscated()) tag.putBoolean("obfuscated", true);
        if (!text.getSiblings().isEmpty()) {
            ListTag extra = new ListTag();
            text.getSiblings().forEach(sibling -> extra.add(toTag(sibling)));
            tag.put("extra", extra);
        }
        return tag;
    }

    public static MutableComponent fromTag(Tag value) {
        CompoundTag tag = (CompoundTag) value;
        MutableComponent component;
        if (tag.contains("translate")) {
            ListTag list = tag.getList("with", Tag.TAG_COMPOUND);
            Object[] args = new Object[list.size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = fromTag(list.get(i));
            }
            component = Component.translatable(tag.getString("translate"), args);
        } else {
            component = Component.literal(tag.getString("text"));
        }
        Style style = Style.EMPTY;
        if (tag.contains("color")) style = style.withColor(tag.getInt("color"));
        if (tag.getBoolean("bold")) style = style.withBold(true);
        if (tag.getBoolean("italic")) style = style.withItalic(true);
        if (tag.getBoolean("underlined")) style = style.withUnderlined(true);
        if (tag.getBoolean("strikethrough")) style = style.withStrikethrough(true);
        if (tag.getBoolean("obfuscated")) style = style.withObfuscated(true);
        component.setStyle(style);
        for (Tag sibling : tag.getList("extra", Tag.TAG_COMPOUND)) {
            component.append(fromTag(sibling));
        }
        return component;
    }
}
