/*
 * Turns a parsed XML document into a stream of SongInfo. findXmlArray checks the first root-path
 * segment against the document element. It then descends through uniquely matching elements until
 * a segment matches several elements or the path ends, and that node list becomes the songs. The
 * metadata map is trimmed by the path of the listed elements' parent, and each element is mapped
 * by SnapshotXmlMapper.
 */
package com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper;

import com.annimon.stream.Stream;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.nowplaying.data.SongInfo;

import java.util.Objects;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ListXmlMapper extends BaseMapper<Document> {
    public ListXmlMapper(MetadataMap metadataMap) {
        super(metadataMap);
    }

    @Override
    public Stream<SongInfo> apply(Document document) {
        // Unlike the JSON mapper, a root path is required here.
        final String rootPath = Objects.requireNonNull(metadataMap.findRootPath());
        final List<String> splittedRootPath = pathSplitter.splitToList(rootPath);
        final Tuple2<NodeList, String> findResult = findXmlArray(document, splittedRootPath);
        final NodeList songList = findResult.get1();
        final String path = findResult.get2();
        // For example, root path rss.channel.item with three item elements gives path
        // "rss.channel.item", and the map is trimmed by "rss.channel".
        final String pathOfIterableElement = removeLastSegement(path);
        final MetadataMap metadataMapWithinArray = metadataMap.removeRootPath(pathOfIterableElement);

        final int len = songList.getLength();
        final SnapshotXmlMapper snapshotXmlMapper = new SnapshotXmlMapper(metadataMapWithinArray);
        return Stream.range(0, len)
                .map(songList::item)
                .map(Element.class::cast)
                .map(snapshotXmlMapper::buildSnapshot);
    }

    static Tuple2<NodeList, String> findXmlArray(Document document, List<String> splittedRootPath) {
        Element root = document.getDocumentElement();

        // The path needs at least two segments, because the loop below reads segment 1 without a
        // size check.
        if (!root.getTagName().equals(splittedRootPath.get(0))) {
            throw LangUtils.error("path mismatch: expected:" + splittedRootPath.get(0) + ", found:" + root.getTagName());
        }

        int index = 1;
        boolean flag = true;

        NodeList list = null;
        int len = 0;

        // Descend while each path segment matches exactly one element.
        while (flag) {
            // getElementsByTagName searches all descendants, not only direct children. root moves
            // to the first match even when there are several; with none it becomes null, but len
            // is then not 1, so the loop has already stopped.
            list = root.getElementsByTagName(splittedRootPath.get(index++));
            len = list.getLength();
            flag = len == 1 && index < splittedRootPath.size();
            root = (Element) list.item(0);
        }

        // If descent stopped early on a repeated element, the remaining segments are only checked
        // under its first element. The repeated list is still returned, and the path covers only
        // the segments consumed.
        if (len > 0 && isRemainingPathOkay(list, splittedRootPath, index)) {
            final String path = Joiner.on(".").join(splittedRootPath.subList(0, index));
            return Tuple.of(list, path);
        } else {
            throw LangUtils.error("Not found array");
        }
    }

    /**
     * Each remaining segment is looked up under the first element of the previous list and must
     * find at least one element. With no remaining segments the result is true.
     */
    static boolean isRemainingPathOkay(NodeList list, List<String> splittedRootPath, int index) {
        boolean flag = true;
        int len;
        while (flag && index < splittedRootPath.size()) {
            final Element element = (Element) list.item(0);
            list = element.getElementsByTagName(splittedRootPath.get(index++));
            len = list.getLength();
            flag = len > 0;
        }
        return flag;
    }

    /**
     * Drops the text after the last dot: "a.b.c" becomes "a.b", and a path without a dot becomes
     * empty.
     */
    static String removeLastSegement(String rootPath) {
        final List<String> splittedPath = Splitter.on('.').splitToList(rootPath);
        return Joiner.on('.').join(splittedPath.subList(0, splittedPath.size() - 1));
    }
}
