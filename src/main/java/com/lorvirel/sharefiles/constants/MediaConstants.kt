/*
 * Integer codes for media categories and file kinds, with display labels and a page-type key. The
 * file-kind codes reuse the 1 to 16 range of the category codes, so a number only means something
 * together with the set it came from.
 */
package com.lorvirel.sharefiles.constants

class MediaConstants {
    companion object {

        /**
         * These are var rather than const, so any code can reassign them at runtime and every
         * reader of the companion sees the new value.
         */
        var MEDIA_IMAGE = 1
        var MEDIA_VIDEO = 2


        var typeAudio = 3
        var typeApps = 4
        var typeArchive = 5
        var typeDownloads = 6
        var typePdf = 7
        var typeWhatsAppImages = 8
        var typeDocuments = 9
        var typeMusic = 10
        var typeCompressed = 11
        var typeOther1 = 12
        var typeOther2 = 13
        var typeOther3 = 14
        var typeFolder = 15
        var typeOther5 = 16

        // The same codes by file kind, as FileUtils.getMediaType gives them
        var typeImage = 1
        var typeVideo = 2
        /**
         * This shares 6 with typeDownloads, and typeContact shares 16 with typeOther5, so an
         * equality check cannot tell which set a code belongs to.
         */
        var typeText = 6
        var typeCsv = 7
        var typeXml = 8
        var typeZip = 9
        var typeRar = 10
        var typeDocument = 11
        var typePresentation = 12
        var typeSpreadsheet = 13
        var typeOther = 14
        var typeContact = 16

        const val PAGE_TYPE_KEY = "page_type"
        const val DOCUMENTS_LABEL = "Documents"
        const val IMAGES_LABEL = "Images"
        const val VIDEOS_LABEL = "Videos"
        const val MUSIC_LABEL = "Music"
        const val APPS_LABEL = "Apps"
        const val PDF_LABEL = "PDF"
        const val WHATSAPP_IMAGES_LABEL = "WhatsApp Images"
        const val COMPRESSED_LABEL = "Compressed"
        const val DOWNLOADS_LABEL = "Downloads"
        /**
         * Each ALT label holds exactly the same string as its counterpart above.
         */
        const val DOCUMENTS_LABEL_ALT = "Documents"
        const val IMAGES_LABEL_ALT = "Images"
        const val VIDEOS_LABEL_ALT = "Videos"
        const val MUSIC_LABEL_ALT = "Music"
        const val APPS_LABEL_ALT = "Apps"
        const val PDF_LABEL_ALT = "PDF"
                const val COMPRESSED_LABEL_ALT = "Compressed"
        const val DOWNLOADS_LABEL_ALT = "Downloads"

    }
}
