// Stand-in for Readium 2.3's PubBox (org.readium:r2-streamer), which no registry serves: the
// result of the legacy EpubParser.parse.
package org.readium.r2.streamer.parser

import org.readium.r2.shared.publication.Publication

class PubBox(val publication: Publication)
