package com.zalbedor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class Updater {
    private final Activity activity;
    private boolean showing;

    Updater(Activity activity) {
        this.activity = activity;
    }

    /** Indica si la app se instaló desde Google Play. */
    static boolean fromPlayStore(Activity activity) {
        try {
            String installer = activity.getPackageManager()
                    .getInstallerPackageName(activity.getPackageName());
            return "com.android.vending".equals(installer);
        } catch (Exception ignored) {
            return false;
        }
    }

    void onResume() {}

    void maybeShow(final RemoteConfig cfg) {
        // The showing flag keeps dialogs from stacking and is cleared on dismiss. Only a
        // latestVersion above 10 offers an update.
        if (showing || cfg.latestVersion <= 10 || activity.isFinishing()) return;
        // Solo ofrecemos actualizar si tenemos algún destino real a donde llevar.
        boolean hasTarget = fromPlayStore(activity)
                || !cfg.apkUrl.isEmpty()
                || !cfg.downloaderCode.isEmpty();
        if (!hasTarget) return;

        showing = true;
        String text = (cfg.updateText.isEmpty() ? "Hay una nueva versión de la app de Canal Ejemplo." : cfg.updateText)
                + "\n\nToca Actualizar para descargarla.";
        boolean mandatory = cfg.updateMandatory;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Nueva versión disponible")
                .setMessage(text)
                .setCancelable(!mandatory)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override public void onDismiss(DialogInterface dialog) { showing = false; }
                })
                .setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) { start(cfg); }
                });
        if (!mandatory) {
            builder.setNegativeButton("Más tarde", null);
        } else {
            // Actualización obligatoria: la única alternativa es cerrar la app.
            builder.setNegativeButton("Salir", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) { activity.finish(); }
            });
        }
        builder.show();
    }

    private void start(RemoteConfig cfg) {
        // 1) Instalación desde Google Play → abrimos la ficha de la tienda.
        if (fromPlayStore(activity)) {
            if (!open("market://details?id=" + activity.getPackageName())) {
                open("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            }
            return;
        }
        // 2) Enlace directo al APK → lo abrimos.
        if (!cfg.apkUrl.isEmpty()) {
            if (open(cfg.apkUrl)) return;
            // si falló abrir, caemos a mostrar las instrucciones con el código
        }
        // 3) Sin enlace de APK o sin poder abrirlo: mostramos los pasos con el código de Downloader.
        String code = !cfg.downloaderCode.isEmpty() ? cfg.downloaderCode : cfg.apkUrl;
        String steps = "1. Abre la app Downloader.\n"
                + "2. Escribe: " + code + "\n"
                + "3. Instala la nueva versión.";
        new AlertDialog.Builder(activity)
                .setTitle("Cómo actualizar")
                .setMessage(steps)
                .setPositiveButton("Aceptar", null)
                .show();
    }

    private boolean open(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // With no matching activity this returns false rather than throwing, and any other
            // exception also returns false.
            if (intent.resolveActivity(activity.getPackageManager()) == null) return false;
            activity.startActivity(intent);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }
}
