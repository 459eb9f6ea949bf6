/*
 * Handles the /eholo chat command, which creates, edits, lists and removes holograms held in
 * HoloStore. The execute override lowercases the first argument and first handles the subcommands
 * that take no id (help, reload, save, list, removeall, create). For every other subcommand it
 * looks up args[1] in HoloStore. Edits change fields on the fetched HoloSpec, usually call
 * sanitize, and then go through apply, which hands the spec back to HoloStore.update and reports
 * the change. Create, move here, face and tp read the sender's position, so they refuse any sender
 * that is not an EntityPlayerMP.
 */
package com.welnoza.eisenholo.command;

import com.welnoza.eisenholo.config.HoloConfig;
import com.welnoza.eisenholo.holo.BillboardMode;
import com.welnoza.eisenholo.holo.HoloSpec;
import com.welnoza.eisenholo.holo.HoloStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

/**
 * /eholo - gerencia os hologramas. Op nivel 2.
 *
 * Fluxo tipico, sem digitar coordenada nenhuma:
 *   /eholo create painel https://i.imgur.com/abc.png   (cria ONDE voce esta)
 *   /eholo billboard painel fixed                       (para de girar)
 *   /eholo face painel                                  (deixa virado pra voce)
 *   /eholo size painel 2.5
 *   /eholo move painel here                             (voce anda ate la e repete - fino)
 *   /eholo rotate painel 90                             (so o yaw manual, no modo fixed)
 *
 * Do console passe as coordenadas: /eholo move painel 0 66 0 0
 */
public class CommandEisenHolo extends CommandBase {

    /**
     * Only tab completion of the first argument reads this list; execute matches strings on its
     * own, so a new subcommand has to be added in both places.
     */
    private static final List<String> SUBCOMMANDS = Arrays.asList(
            "create", "remove", "removeall", "list", "info", "url", "move", "nudge",
            "size", "billboard", "rotate", "face", "alpha", "range", "toggle", "sides",
            "tp", "reload", "save", "help");

    @Override
    public String func_71517_b() {
        // The same name is passed to the permission check below, so renaming it changes what the
        // level-2 check is asked about.
        return "eholo";
    }

    @Override
    public List<String> func_71514_a() {
        return Arrays.asList("hologram", "eisenholo");
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/eholo help";
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        // Asks the sender for permission level 2 under this command's name, matching the op level
        // stated in the class comment.
        return sender.func_70003_b(2, func_71517_b());
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // A bare /eholo shows help instead of raising a usage error.
        if (args.length == 0) {
            sendHelp(sender);
            return;
        }

        // Only the subcommand is lowercased, so "CREATE" matches; args[1] is passed to HoloStore
        // as typed.
        String sub = args[0].toLowerCase(Locale.ROOT);

        if (sub.equals("help")) {
            sendHelp(sender);
            return;
        }

        if (sub.equals("reload")) {
            // The config is loaded before the holograms, and only then is the reloaded set pushed
            // to every player. The count in the reply therefore reflects the disk contents, not
            // the state before the reload.
            HoloConfig.load();
            HoloStore.load();
            HoloStore.syncToAll();
            msg(sender, "&aConfig e hologramas recarregados do disco. &7(" +
                    HoloStore.count() + " holograma(s), reenviados para todos os jogadores)");
            return;
        }
        if (sub.equals("save")) {
            // HoloStore.save reports failure through its boolean, and only that case gets the red
            // message.
            if (!HoloStore.save()) {
                msg(sender, "&cholograms.json NAO foi salvo (veja o log do servidor).");
                return;
            }
            msg(sender, "&aholograms.json salvo. &7(" + HoloStore.count() + " holograma(s))");
            return;
        }

        if (sub.equals("list")) {
            list(sender);
            return;
        }
        if (sub.equals("removeall")) {
            int removed = HoloStore.removeAll();
            msg(sender, "&e" + removed + " holograma(s) removido(s).");
            return;
        }
        if (sub.equals("create")) {
            create(sender, args);
            return;
        }

        // Daqui pra baixo todos precisam de <id>.
        if (args.length < 2) {
            // Any subcommand not handled above lands here, including misspelled ones. So "/eholo
            // foo" gets this id usage message rather than the unknown-subcommand error at the end.
            throw new WrongUsageException("/eholo " + sub + " <id> ... \u00A77(veja /eholo help)");
        }

        // The lookup happens before the subcommand is checked. "/eholo foo x" therefore says that
        // hologram x does not exist, and the final unknown-subcommand error appears only when x is
        // a real id.
        HoloSpec spec = HoloStore.get(args[1]);
        if (spec == null) {
            msg(sender, "&cNao existe holograma com id '" + args[1] + "'. Use /eholo list.");
            return;
        }

        if (sub.equals("remove")) {
            HoloStore.remove(spec.id);
            msg(sender, "&eHolograma '" + spec.id + "' removido.");
            return;
        }

        if (sub.equals("info")) {
            info(sender, spec);
            return;
        }

        if (sub.equals("tp")) {
            tp(sender, spec);
            return;
        }

        if (sub.equals("url")) {
            if (args.length < 3) {
                throw new WrongUsageException("/eholo url <id> <url>");
            }
            // The URL is stored exactly as typed, with no check on its form.
            spec.url = args[2];
            apply(sender, spec, "url = " + spec.url);
            return;
        }

        if (sub.equals("move")) {
            move(sender, spec, args);
            return;
        }

        if (sub.equals("nudge")) {
            // Ajuste fino relativo: /eholo nudge <id> <dx> <dy> <dz>
            if (args.length < 5) {
                throw new WrongUsageException("/eholo nudge <id> <dx> <dy> <dz>");
            }
            // Offsets are added to the current position; with x at 10.0, "0,5" gives 10.5. Nothing
            // here calls sanitize, so the sum is stored unchanged.
            spec.x += parseDoubleArg(args[2]);
            spec.y += parseDoubleArg(args[3]);
            spec.z += parseDoubleArg(args[4]);
            apply(sender, spec, String.format(Locale.ROOT, "posicao = %.2f %.2f %.2f",
                    spec.x, spec.y, spec.z));
            return;
        }

        if (sub.equals("size")) {
            if (args.length < 3) {
                throw new WrongUsageException("/eholo size <id> <largura> [altura|auto]");
            }
            // Height changes only when a fourth argument is given. "/eholo size p 2" keeps the old
            // height, and "auto" sets it to 0. The reply prints the values after sanitize has run.
            spec.width = (float) parseDoubleArg(args[2]);
            if (args.length >= 4 && !args[3].equalsIgnoreCase("auto")) {
                spec.height = (float) parseDoubleArg(args[3]);
            } else if (args.length >= 4) {
                spec.height = 0f; // 0 = auto, mantem a proporcao da imagem
            }
            spec.sanitize();
            apply(sender, spec, "tamanho = " + spec.width + " x " +
                    (spec.height > 0 ? spec.height : "auto (proporcao da imagem)"));
            return;
        }

        if (sub.equals("billboard")) {
            if (args.length < 3) {
                throw new WrongUsageException("/eholo billboard <id> <full|yaw|fixed>");
            }
            // The null fallback is what makes an unknown mode name detectable, so the spec is left
            // untouched.
            BillboardMode mode = BillboardMode.byNameSafe(args[2], null);
            if (mode == null) {
                msg(sender, "&cModo invalido. Use: &ffull &7(segue a camera nos 2 eixos)&c, " +
                        "&fyaw &7(so na horizontal)&c ou &ffixed &7(parado).");
                return;
            }
            spec.billboard = mode;
            apply(sender, spec, "billboard = " + mode.name().toLowerCase(Locale.ROOT));
            return;
        }

        if (sub.equals("rotate")) {
            if (args.length < 3) {
                throw new WrongUsageException("/eholo rotate <id> <yaw> [pitch] \u00A77(so vale no modo fixed)");
            }
            // Without a fourth argument, the previous pitch is kept. The note warns that yaw and
            // pitch do nothing unless the mode is fixed, but the values are saved anyway.
            spec.yaw = (float) parseDoubleArg(args[2]);
            if (args.length >= 4) {
                spec.pitch = (float) parseDoubleArg(args[3]);
            }
            spec.sanitize();
            String note = spec.billboard == BillboardMode.FIXED ? "" :
                    " \u00A77(sem efeito enquanto o billboard for " +
                    spec.billboard.name().toLowerCase(Locale.ROOT) + ")";
            apply(sender, spec, "rotacao = yaw " + spec.yaw + ", pitch " + spec.pitch + note);
            return;
        }

        if (sub.equals("face")) {
            face(sender, spec);
            return;
        }

        if (sub.equals("alpha")) {
            if (args.length < 3) {
                throw new WrongUsageException("/eholo alpha <id> <0-100>");
            }
            // The cast truncates, so "50,9" becomes 50 before sanitize runs.
            spec.alpha = (int) parseDoubleArg(args[2]);
            spec.sanitize();
            apply(sender, spec, "opacidade = " + spec.alpha + "%");
            return;
        }

        if (sub.equals("range")) {
            if (args.length < 3) {
                throw new WrongUsageException("/eholo range <id> <blocos>");
            }
            spec.renderDistance = parseDoubleArg(args[2]);
            spec.sanitize();
            apply(sender, spec, "distancia de visao = " + spec.renderDistance + " blocos");
            return;
        }

        if (sub.equals("toggle")) {
            if (args.length >= 3) {
                // An unrecognised word falls back to the current value. "/eholo toggle p talvez"
                // therefore leaves visibility unchanged, yet it still goes through apply and
                // reports the state.
                spec.visible = parseBooleanArg(args[2], spec.visible);
            } else {
                spec.visible = !spec.visible;
            }
            apply(sender, spec, spec.visible ? "visivel" : "escondido");
            return;
        }

        if (sub.equals("sides")) {
            if (args.length < 3) {
                throw new WrongUsageException("/eholo sides <id> <single|double>");
            }
            // Only "single", in any case, gives one side; anything else, such as "simples", makes
            // it double-sided.
            spec.doubleSided = !args[2].equalsIgnoreCase("single");
            apply(sender, spec, spec.doubleSided ? "frente e verso" : "so a frente");
            return;
        }

        throw new WrongUsageException("Subcomando desconhecido '" + sub + "'. Veja /eholo help");
    }

    private void create(ICommandSender sender, String[] args) {
        // The checks run in a fixed order: arguments, player sender, the hologram limit, id
        // validity, then duplicates. A full store rejects even an invalid id with the limit
        // message.
        if (args.length < 3) {
            throw new WrongUsageException("/eholo create <id> <url> [largura]");
        }
        EntityPlayerMP player = asPlayer(sender);
        if (player == null) {
            msg(sender, "&c/eholo create precisa ser usado por um jogador (ele usa a sua posicao). "
                    + "Do console, crie pelo holograms.json e use /eholo reload.");
            return;
        }
        if (HoloStore.count() >= HoloConfig.maxHolograms) {
            msg(sender, "&cLimite de " + HoloConfig.maxHolograms +
                    " hologramas atingido (defaults.maxHolograms no eisenholo.cfg).");
            return;
        }
        // The id is normalized before it is checked, and both the empty result and "*" are
        // refused.
        String id = HoloSpec.normalizeId(args[1]);
        if (id.isEmpty() || id.equals("*")) {
            msg(sender, "&cId invalido.");
            return;
        }
        if (HoloStore.exists(id)) {
            msg(sender, "&cJa existe um holograma com id '" + id +
                    "'. Use /eholo url " + id + " <url> para trocar a imagem.");
            return;
        }

        HoloSpec spec = new HoloSpec(id);
        spec.url = args[2];
        // Nasce NA POSICAO DE QUEM DIGITOU. Nada de coordenada no comando.
        spec.dimension = player.field_71093_bK;
        spec.x = player.field_70165_t;
        spec.y = player.field_70163_u + 2.0; // um pouco acima dos pes
        spec.z = player.field_70161_v;

        // The optional fourth argument sets the width, e.g. "/eholo create p url 3" gives width 3.
        // Every other visual field comes from HoloConfig, and sanitize runs before put, so the
        // store receives the normalized spec.
        spec.width = args.length >= 4 ? (float) parseDoubleArg(args[3]) : HoloConfig.defaultWidth;
        spec.height = HoloConfig.defaultHeight;
        spec.billboard = HoloConfig.defaultBillboard;
        spec.alpha = HoloConfig.defaultAlpha;
        spec.renderDistance = HoloConfig.defaultRenderDistance;
        spec.sanitize();

        HoloStore.put(spec);
        msg(sender, "&aHolograma '&f" + id + "&a' criado em " + posText(spec) + ".");
        msg(sender, "&7Ajuste com: /eholo move " + id + " here | /eholo size " + id +
                " <largura> | /eholo billboard " + id + " <full|yaw|fixed>");
    }

    private void move(ICommandSender sender, HoloSpec spec, String[] args) {
        // /eholo move <id> here   -> pro lugar de quem digitou
        if (args.length >= 3 && (args[2].equalsIgnoreCase("here") || args[2].equalsIgnoreCase("aqui"))) {
            EntityPlayerMP player = asPlayer(sender);
            if (player == null) {
                msg(sender, "&c'move <id> here' precisa de um jogador. "
                        + "Use /eholo move <id> <x> <y> <z> [dim].");
                return;
            }
            spec.dimension = player.field_71093_bK;
            spec.x = player.field_70165_t;
            // Uses the same 2-block lift as create, so "move here" places the hologram just as a
            // fresh create would.
            spec.y = player.field_70163_u + 2.0;
            spec.z = player.field_70161_v;
            apply(sender, spec, "movido para " + posText(spec));
            return;
        }
        // /eholo move <id> <x> <y> <z> [dim]
        if (args.length < 5) {
            throw new WrongUsageException("/eholo move <id> here | "
                    + "/eholo move <id> <x> <y> <z> [dim]");
        }
        // Unlike the other edits, neither branch of move calls sanitize before apply.
        spec.x = parseDoubleArg(args[2]);
        spec.y = parseDoubleArg(args[3]);
        spec.z = parseDoubleArg(args[4]);
        if (args.length >= 6) {
            // The dimension changes only when a sixth argument is given, and the cast truncates,
            // so "-1,0" gives -1.
            spec.dimension = (int) parseDoubleArg(args[5]);
        }
        apply(sender, spec, "movido para " + posText(spec));
    }

    /** Deixa o holograma fixo e virado pra quem digitou. */
    private void face(ICommandSender sender, HoloSpec spec) {
        EntityPlayerMP player = asPlayer(sender);
        if (player == null) {
            msg(sender, "&c/eholo face precisa ser usado por um jogador.");
            return;
        }
        double dx = player.field_70165_t - spec.x;
        double dy = (player.field_70163_u + player.func_70047_e()) - spec.y;
        double dz = player.field_70161_v - spec.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);

        // The mode is forced to FIXED because yaw and pitch have no effect in the other modes.
        spec.billboard = BillboardMode.FIXED;
        // yaw a partir do vetor horizontal ate o jogador; pitch pela altura dos olhos.
        spec.yaw = (float) Math.toDegrees(Math.atan2(dx, dz));
        // Example: dy 3 and horizontal 4 give atan2 of 36.87°, which is stored negated as -36.9.
        spec.pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        spec.sanitize();
        apply(sender, spec, String.format(Locale.ROOT,
                "fixado virado para voce (yaw %.1f, pitch %.1f)", spec.yaw, spec.pitch));
    }

    private void tp(ICommandSender sender, HoloSpec spec) {
        EntityPlayerMP player = asPlayer(sender);
        if (player == null) {
            msg(sender, "&c/eholo tp precisa ser usado por um jogador.");
            return;
        }
        // There is no cross-dimension teleport; the player must already be in the hologram's
        // dimension.
        if (player.field_71093_bK != spec.dimension) {
            msg(sender, "&cO holograma esta na dimensao " + spec.dimension +
                    " e voce esta na " + player.field_71093_bK + ". Va ate la primeiro.");
            return;
        }
        // The player goes to the stored coordinates, which for holograms placed from a player sit
        // 2 blocks above where that player stood.
        player.func_70634_a(spec.x, spec.y, spec.z);
        msg(sender, "&aTeleportado para o holograma '" + spec.id + "'.");
    }

    private void list(ICommandSender sender) {
        if (HoloStore.count() == 0) {
            msg(sender, "&7Nenhum holograma. Crie com /eholo create <id> <url>");
            return;
        }
        msg(sender, "&e" + HoloStore.count() + " holograma(s):");
        // The URL is passed as the raw part, so any '&' in it is not turned into a colour code,
        // and long URLs are shortened first.
        for (HoloSpec spec : HoloStore.snapshot()) {
            msg(sender, (spec.visible ? "&a" : "&8") + " - &f" + spec.id + " &7" +
                    posText(spec) + " &8[" + spec.billboard.name().toLowerCase(Locale.ROOT) + "] &7",
                    shortUrl(spec.url));
        }
    }

    private void info(ICommandSender sender, HoloSpec spec) {
        msg(sender, "&eHolograma &f" + spec.id + (spec.visible ? " &a(visivel)" : " &8(escondido)"));
        // The full URL is sent raw here, unshortened and without the '&' conversion.
        msg(sender, "&7 url: &f", spec.url);
        msg(sender, "&7 posicao: &f" + posText(spec));
        msg(sender, "&7 tamanho: &f" + spec.width + " x " +
                (spec.height > 0 ? spec.height : "auto") + " &7blocos");
        msg(sender, "&7 billboard: &f" + spec.billboard.name().toLowerCase(Locale.ROOT) +
                (spec.billboard == BillboardMode.FIXED
                        ? " &7(yaw " + spec.yaw + ", pitch " + spec.pitch + ", " +
                          (spec.doubleSided ? "frente e verso" : "so a frente") + ")"
                        : ""));
        msg(sender, "&7 opacidade: &f" + spec.alpha + "% &7| distancia: &f" + spec.renderDistance + " blocos");
    }

    private void apply(ICommandSender sender, HoloSpec spec, String what) {
        // Every edit goes through this one call, so HoloStore.update sees each change once the
        // fields are already set. The description goes raw, which keeps ampersands in URLs intact,
        // while the section signs in the rotate note still work.
        HoloStore.update(spec);
        msg(sender, "&a" + spec.id + ": &f", what);
    }

    private void sendHelp(ICommandSender sender) {
        msg(sender, "&e=== EisenHolo ===");
        msg(sender, "&f/eholo create <id> <url> [largura] &7- cria na sua posicao (PNG/JPG transparente ou GIF animado)");
        msg(sender, "&f/eholo list &7| &f/eholo info <id> &7| &f/eholo tp <id> &7| &f/eholo remove <id> &7| &f/eholo removeall");
        msg(sender, "&f/eholo move <id> here &7- move para onde voce esta");
        msg(sender, "&f/eholo move <id> <x> <y> <z> [dim] &7- move para coordenadas exatas");
        msg(sender, "&f/eholo nudge <id> <dx> <dy> <dz> &7- ajuste fino relativo");
        msg(sender, "&f/eholo billboard <id> <full|yaw|fixed> &7- full segue a camera nos 2 eixos, yaw so na horizontal, fixed nao segue");
        msg(sender, "&f/eholo face <id> &7- deixa fixed ja virado para voce");
        msg(sender, "&f/eholo rotate <id> <yaw> [pitch] &7- angulo manual (modo fixed)");
        msg(sender, "&f/eholo size <id> <largura> [altura|auto] &7| &f/eholo alpha <id> <0-100> &7| &f/eholo range <id> <blocos>");
        msg(sender, "&f/eholo sides <id> <single|double> &7| &f/eholo toggle <id> [on|off]");
        msg(sender, "&f/eholo reload &7- recarrega eisenholo.cfg + holograms.json e ressincroniza todo mundo");
        msg(sender, "&7No cliente: &f/eholoc reload &7- rebaixa as imagens (util quando a imagem mudou na mesma URL)");
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        // Only the first argument completes against the subcommand list.
        if (args.length == 1) {
            return func_71530_a(args, SUBCOMMANDS.toArray(new String[SUBCOMMANDS.size()]));
        }
        // Ids are offered as the second argument for every subcommand except create, including
        // ones that take no id, such as list.
        if (args.length == 2 && !args[0].equalsIgnoreCase("create")) {
            List<String> ids = new ArrayList<String>();
            for (HoloSpec spec : HoloStore.snapshot()) {
                ids.add(spec.id);
            }
            return func_71530_a(args, ids.toArray(new String[ids.size()]));
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("billboard")) {
            return func_71530_a(args, new String[]{"full", "yaw", "fixed"});
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("move")) {
            // Only "here" is suggested, although move also accepts "aqui".
            return func_71530_a(args, new String[]{"here"});
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("sides")) {
            return func_71530_a(args, new String[]{"single", "double"});
        }
        // Null is returned when no suggestion rule applies.
        return null;
    }

    // ------------------------------------------------------------------
    // Utilidades
    // ------------------------------------------------------------------

    private static EntityPlayerMP asPlayer(ICommandSender sender) {
        // Console and any other non-player sender get null, and each caller turns that into its
        // own error message.
        return sender instanceof EntityPlayerMP ? (EntityPlayerMP) sender : null;
    }

    private static String posText(HoloSpec spec) {
        // Locale.ROOT keeps a dot as the decimal mark, e.g. "1.00 65.00 -3.50 (dim 0)".
        return String.format(Locale.ROOT, "%.2f %.2f %.2f (dim %d)",
                spec.x, spec.y, spec.z, spec.dimension);
    }

    private static String shortUrl(String url) {
        if (url == null) {
            return "";
        }
        // A 60-character URL becomes its first 45 characters plus "...", which is exactly 48, the
        // same length limit as untouched URLs.
        return url.length() <= 48 ? url : url.substring(0, 45) + "...";
    }

    /**
     * Parse proprio que aceita virgula como separador decimal (PT-BR).
     */
    private static double parseDoubleArg(String value) {
        try {
            // The comma is swapped for a dot, so "2,5" reads as 2.5, but "1.000,5" becomes
            // "1.000.5" and fails. Double.parseDouble also accepts "NaN" and "Infinity".
            return Double.parseDouble(value.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            // The usage exception leaves execute, so the sender sees the message and no field has
            // been changed by this argument.
            throw new WrongUsageException("'" + value + "' nao e um numero.");
        }
    }

    private static boolean parseBooleanArg(String value, boolean fallback) {
        // Input is trimmed and lowercased, so " ON " counts as on.
        String v = value.trim().toLowerCase(Locale.ROOT);
        if (v.equals("on") || v.equals("true") || v.equals("1") || v.equals("sim")) {
            return true;
        }
        if (v.equals("off") || v.equals("false") || v.equals("0") || v.equals("nao")) {
            return false;
        }
        return fallback;
    }

    /** Suporta & como atalho de cor. */
    private static void msg(ICommandSender sender, String text) {
        // Every '&' becomes the section sign, including any inside ids echoed back to the sender.
        msg(sender, text, "");
    }

    /** Como o de cima, mas raw (uma URL, por exemplo) vai no fim sem a troca de &. */
    private static void msg(ICommandSender sender, String text, String raw) {
        // Only the text part has '&' swapped for the section sign; raw is appended unchanged. With
        // text "&aok" and raw "a&b", the result is "§aok" followed by "a&b".
        sender.func_145747_a(new ChatComponentText(text.replace('&', '\u00A7') + raw));
    }
}
