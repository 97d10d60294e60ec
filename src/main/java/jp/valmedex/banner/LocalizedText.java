/*
 * Looks up UI strings by TextKey, using the key's ordinal as the row and the Language ordinal as
 * the column of texts, so row order must follow TextKey's declaration order.
 */
package jp.valmedex.banner;

import java.util.Locale;

final class LocalizedText {

    private static final String[][] texts = new String[][] {
        new String[] { "アプリ終了", "Exit" },
        new String[] { "キャンセル", "Cancel" },
        new String[] { "ダウンロード", "Download" },
        new String[] { "もっと見る", "Check!" },
        new String[] { "アプリを終了します。\nよろしいですか？", "Do you finish this application?" },
    };

    public static String getText(TextKey key) {
        String text = "";
        int keyIndex = key.ordinal();
        // A key beyond the table yields an empty string. Japanese is picked only when the default
        // locale equals Locale.JAPAN exactly, so ja without the JP region gets English.
        if (LocalizedText.texts.length >= (keyIndex + 1)) {
            Language language = Language.En;
            if (Locale.JAPAN.equals(Locale.getDefault())) {
                language = Language.Ja;
            }
            int languageIndex = language.ordinal();
            text = LocalizedText.texts[keyIndex][languageIndex];
        }
        return text;
    }
}
