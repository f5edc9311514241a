// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * Slots 0 and 1 take the payment, slot 2 shows the result of the selected offer, then the player's
 * 36 inventory slots. quickMoveStack(player, 2) makes the trade: the payment is taken, the merchant's
 * notifyTrade runs and the result goes into the player's inventory.
 */
public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    private final SimpleContainer payment = new SimpleContainer(3) {
        @Override public void setChanged() { updateResult(); }
    };
    private int selection;

    public MerchantMenu(int containerId, Inventory playerInventory, Merchant trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
        addSlot(new Slot(payment, 0, 136, 37));
        addSlot(new Slot(payment, 1, 162, 37));
        addSlot(new Slot(payment, 2, 220, 37));
        for (int i = 0; i < 36; i++) addSlot(new Slot(playerInventory, i, 108 + i % 9 * 18, 84));
    }

    public Merchant getTrader() { return trader; }

    public void setSelectionHint(int index) { this.selection = index; updateResult(); }

    private MerchantOffer selected() {
        var offers = trader.getOffers();
        return selection >= 0 && selection < offers.size() ? offers.get(selection) : null;
    }

    private void updateResult() {
        MerchantOffer offer = selected();
        ItemStack out = offer != null && !offer.isOutOfStock()
                && offer.satisfiedBy(payment.getItem(0), payment.getItem(1)) ? offer.assemble() : ItemStack.EMPTY;
        payment.getItems().set(2, out);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        if (index == 2) {
            MerchantOffer offer = selected();
            if (offer == null || !offer.take(payment.getItem(0), payment.getItem(1))) return ItemStack.EMPTY;
            ItemStack result = payment.getItem(2).copy();
            trader.notifyTrade(offer);
            player.getInventory().add(result.copy());
            updateResult();
            return result;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index < 3 ? moveItemStackTo(stack, 3, slots.size(), true) : moveItemStackTo(stack, 0, 2, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) { return trader.getTradingPlayer() == player; }

    @Override
    public void removed(Player player) {
        trader.setTradingPlayer(null);
        for (int i = 0; i < 2; i++) {
            ItemStack s = payment.removeItemNoUpdate(i);
            if (!s.isEmpty()) player.getInventory().add(s);
        }
    }
}
