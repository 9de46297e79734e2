/*
 * A horizontal RecyclerView that lists head nodes whose sub nodes can be expanded or collapsed in
 * place, with an optional header node in front and an optional footer node at the end.
 * NodeDataProxy keeps the caller's head list and flattens it into adapterNodes, which is the list
 * the adapter binds. FoldAdapter maps positions to nodes through that proxy, keeps the one open
 * head and the selection state, and edits the proxy with expand or collapse, each followed by
 * matching notifyItem calls. expandHead and collapseHead post messages to a main-looper handler
 * that runs a fixed sequence of steps, and touches are dropped until the sequence ends.
 * setFoldAdapter must run before any expansion or before setting the head listener, because both
 * use the adapter and its proxy.
 */
package com.renvozo.library.uxkit.widget.foldview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.renvozo.oxygen.R;
import com.renvozo.oxygen.framework.common.widget.recycler.FastLinearLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 可折叠视图
 * 支持头节点点击展开或关闭 、子节点显示、点击、选中，带点击动画效果
 */

public class FoldListView extends RecyclerView {
    private static final String TAG = "FoldListView";
    /**
     * isAnimating is set by message 16 and cleared by message 18; isClosing is set by message 32
     * and cleared by message 48. While either is true, expandHead and collapseHead return at once
     * and dispatchTouchEvent drops every event.
     */
    private boolean isAnimating = false;//是否正在播放展开动画
    private boolean isClosing = false;//是否正在播放收起动画
    /**
     * Checked only by message 18: when true it is cleared and clickSubNodeStep2 runs with
     * pendingSubNode and pendingSubNodeFlag.
     */
    private boolean hasPendingSubNodeClick = false;
    /**
     * Static, so isRapidClick shares one timestamp across every list and adapter in the process: a
     * click in one list can make a click in another count as rapid.
     */
    private static long lastClickTime;
    private SubNode pendingSubNode;
    private boolean pendingSubNodeFlag;
    private OnExpandStateListener expandStateListener;
    /**
     * Read from the layout attribute, default true; when false, expandHead and collapseHead do
     * nothing.
     */
    private boolean canFold = true;//是否可以折叠
    private FoldAdapter foldAdapter;
    /**
     * Both widths come from layout attributes with default 0, or from setWidths; they are used to
     * estimate the scroll offset in getScrollXDistance.
     */
    private int headWidth;
    private int subWidth;
    /**
     * Read from the layout with a default of 30 px and copied into the adapter once, in
     * setFoldAdapter.
     */
    private int headAnimHeight;

    private FastLinearLayoutManager layoutManager;

    /**
     * The adapter's own proxy, taken in setFoldAdapter; it is null until then, so the handler
     * steps need an adapter first.
     */
    private NodeDataProxy nodeDataProxy;

    private OnSubNodeClickListener subNodeClickListener;

    /**
     * 静态类，用于代理保存FoldAdapter中的 HeadNodes、SubNodes
     * 并维护现在当前RecyclerView展示的数据列表 adapterNodes
     */
    public static class NodeDataProxy {

        /**
         * Holds the caller's list object, not a copy, so raw-position lookups see later edits to
         * it, while adapterNodes changes only through setNodes, expand and collapse.
         */
        private ArrayList<? extends HeadNode> headNodes = new ArrayList<>();//头节点和子节点数据保存

        /**
         * Flat order: header, then for each head its own node if visible followed by its sub nodes
         * if open, then footer. An index here is the RecyclerView adapter position.
         */
        private LinkedList<Node> adapterNodes = new LinkedList<>();// recycler adapter 显示列表的数据结构

        public int getSize() {
            return adapterNodes.size();
        }

        /***
         * 获取头节点在adapter数据列表中的位置
         */
        public int headPosition(HeadNode headNode) {
            // Compares by identity, not equals; returns -1 when the head is not in adapterNodes,
            // for example when its isVisible is false.
            for (int i = 0; i < adapterNodes.size(); i++) {
                if (adapterNodes.get(i) == headNode) {
                    return i;
                }
            }
            return -1;
        }

        /***
         * 获取子节点在adapter数据列表中的位置
         */
        public int subNodePosition(SubNode subNode) {
            // Also by identity; returns -1 when the sub node's head is collapsed.
            for (int i = 0; i < adapterNodes.size(); i++) {
                if (adapterNodes.get(i) == subNode) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * 设置原始头节点数据并更新到当前adapter列表中
         */
        public void setNodes(ArrayList<? extends HeadNode> headNodes, HeaderNode headerNode, FooterNode footerNode) {
            // Rebuilds adapterNodes from scratch; sp is the next insert index. Example: a header,
            // visible open head A with sub nodes a0 and a1, and hidden closed head B give [header,
            // A, a0, a1]. A hidden head that is open still adds its sub nodes. Neither this method
            // nor setNodeList sends a notify call.
            this.headNodes = headNodes;

            adapterNodes.clear();

            int sp = 0;

            if (headerNode != null) { //在头部添加一个节点
                adapterNodes.add(sp++, headerNode);
            }
            for (int i = 0; i < headNodes.size(); i++) {
                final HeadNode head = headNodes.get(i);
                if (head.isVisible) {
                    adapterNodes.add(sp++, head);
                }
                if (head.isOpen) {
                    for (int j = 0; j < head.subNodes.size(); j++) {
                        adapterNodes.add(sp++, head.subNodes.get(j));
                    }
                }
            }

            if (footerNode != null) { //在尾部添加一个节点
                adapterNodes.add(footerNode);
            }
        }

        /***
         * 给定的索引是否有效
         */
        public boolean isValidPosition(int rawPosition) {
            // Guards the click position, which may be -1 or past the end while changes are
            // pending.
            return rawPosition >= 0 && rawPosition < adapterNodes.size();
        }

        /***
         * 获取头节点在自身列表中的位置
         */
        public int headRawPosition(HeadNode headNode) {
            // Index in the caller's list, counting hidden heads too, so it differs from
            // headPosition. Example: with a header and head 0 open with three sub nodes, head 1
            // has raw position 1 and adapter position 5.
            for (int i = 0; i < headNodes.size(); i++) {
                if (headNodes.get(i) == headNode) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * No range check here; an index outside the list makes LinkedList.get throw
         * IndexOutOfBoundsException.
         */
        public Node getNode(int index) {
            return adapterNodes.get(index);
        }

        public boolean isEmpty() {
            return adapterNodes.isEmpty();
        }

        /***
         * 查找子节点，返回只有两个元素的数组，第一个值为父节点索引，第二个值为子节点在父节点中的顺序位置
         */
        public int[] subNodeRawPosition(SubNode subNode) {
            // index[0] is overwritten on every pass, so when no match is found the array holds the
            // last head's index and 0, or {0, 0} when there are no heads.
            int[] index = new int[2];
            for (int i = 0; i < headNodes.size(); i++) {
                index[0] = i;
                if (headNodes.get(i).subNodes == null) {
                    continue;
                }
                for (int j = 0; j < headNodes.get(i).subNodes.size(); j++) {
                    if (headNodes.get(i).subNodes.get(j) == subNode) {
                        index[1] = j;
                        return index;
                    }
                }
            }
            return index;
        }

        /***
         * 查找子节点的父节点
         */
        public HeadNode findParentHead(SubNode subNode) {
            // Returns null when no head lists the sub node; clickSubNodeStep2 then treats null as
            // the selected head.
            for (int i = 0; i < headNodes.size(); i++) {
                HeadNode head = headNodes.get(i);
                ArrayList<? extends SubNode> subNodes = head.subNodes;
                for (int j = 0; j < subNodes.size(); j++) {
                    if (subNodes.get(j) == subNode) {
                        return head;
                    }
                }
            }
            return null;
        }

        /***
         * 折叠头节点信息
         * 将此头节点 关联的子节点从adapter数据列表中摘除
         */
        public void collapse(HeadNode head) {
            // Removes subNodes.size() items, always at the same index, since each removal shifts
            // the next sub node into it. Example: in [A, a0, a1, B], collapsing A gives first = 1,
            // and two removals at index 1 leave [A, B]. This relies on the sub nodes being
            // contiguous and on isOpen matching whether they are in the list.
            if (!head.isOpen) {//没有展开，不用执行关闭
                return;
            }

            int first = firstSubPosition(head);
            for (int i = head.subNodes.size(); i != 0; i--) {
                adapterNodes.remove(first);
            }

            head.isOpen = false;
        }

        /**
         * Position of the head's first sub node: right after the head, or, when the head is not
         * shown, where its first sub node stands.
         */
        public int firstSubPosition(HeadNode head) {
            // Example: a hidden head whose sub nodes stand at positions 3 to 5 returns 3. The
            // hidden-head case must be asked while the head is still open, because once collapsed
            // its sub nodes have no position. A hidden head with no sub nodes returns 0.
            int p = headPosition(head);
            return p < 0 && !head.subNodes.isEmpty() ? subNodePosition(head.subNodes.get(0)) : p + 1;
        }

        /***
         * 展开头节点信息
         * 将此头节点 关联的子节点添加至adapter数据列表中
         */
        public void expand(HeadNode head) {
            // Each sub node is inserted at p + 1 going backwards, which keeps the original order:
            // for [x, y], y goes in first and then x in front of it, giving [head, x, y]. For a
            // hidden head p is -1, so sub nodes are inserted from index 0.
            if (head.isOpen) {//已经展开，不用执行展开
                return;
            }

            int p = headPosition(head);

            ArrayList<? extends SubNode> subNodes = head.subNodes;

            for (int i = subNodes.size() - 1; i >= 0; i--) {
                adapterNodes.add(p + 1, subNodes.get(i));
            }

            head.isOpen = true;
        }
    }

    //associated with RecyclerView.Adapter
    public static abstract class FoldAdapter extends RecyclerView.Adapter {
        private static final String TAG = "FoldListView$b";

        /**
         * Adapter的内容为展开折叠的布局结构，只有一个头节点处于展开
         * */
        private HeadNode openHeadNode;

        /**
         * 最后选中的子节点
         * */
        private SubNode currentSelectNode ;

        /**
         * 上次选中的子节点
         * */
        private SubNode lastSelectNode;

        /**
         * 记录的选中子节点
         * */
        private SubNode recordSelectNode;

        /**
         * 当前选中子节点所属的头节点
         * */
        private HeadNode selectedHeadNode;


        /**
         * 节点列表保留了绑定到Recycler中的数据，与ListView不同的是，头节点展开后的子节点未必在屏幕中，但在Recycler中也绑定着此子节点的数据
         * */
        private NodeDataProxy nodeDataProxy;

        /**
         * Used only to build the LayoutInflater in onCreateViewHolder.
         */
        private Context context;

        private OnHeadNodeClickListener onHeadNodeClickListener;
        private OnSubNodeClickListener onSubNodeClickListener;
        private OnHeaderNodeClickListener onHeaderNodeClickListener;
        private OnFooterNodeClickListener onFooterNodeClickListener;

        /**
         * Bounce height of the head click animation; setFoldAdapter replaces this default with the
         * view's value.
         */
        private int headAnimHeight = 30;

        /**
         * getItemViewType falls back to TYPE_SUB for any other Node type, matching the else
         * branches of onCreateViewHolder and onBindViewHolder.
         */
        private static final int TYPE_HEAD = 0;
        private static final int TYPE_HEADER = 2;
        private static final int TYPE_FOOTER = 3;
        private static final int TYPE_SUB = 1;

        /**
         * Rapid-click window in milliseconds; subclasses change it by overriding
         * getProcessingDuration.
         */
        private int mProcessingDuration = 300;

        /**
         * 是否可以响应点击事件
         * */
        protected boolean availableResponseClick(){
            // Hook for subclasses. It is checked after isRapidClick, so a blocked click still
            // restarts the rapid-click window.
            return true;
        };

        protected int getProcessingDuration(){
            return mProcessingDuration;
        }

        public FoldAdapter(Context context) {
            this.context = context;
            nodeDataProxy = new NodeDataProxy();
        }

        /**
         * With animate, the item moves up by headAnimHeight over 50 ms, then back down over 50 ms,
         * and the head listener is called when the down step ends, about 100 ms after the click.
         * Without animate it is called at once. Nothing here changes the open state; that is left
         * to the listener.
         */
        private void clickHeadNode(final RecyclerView.ViewHolder holder, final HeadNode head, boolean animate) {
            if (animate) {
                AnimatorSet animatorSet = new AnimatorSet();

                ObjectAnimator animatorUp = ObjectAnimator.ofFloat(holder.itemView, "translationY"
                        , 0, -headAnimHeight).setDuration(50);
                animatorUp.setInterpolator(new DecelerateInterpolator());

                ObjectAnimator animatorDown = ObjectAnimator.ofFloat(holder.itemView, "translationY"
                        , -headAnimHeight, 0).setDuration(50);
                animatorDown.setInterpolator(new AccelerateInterpolator());

                animatorSet.play(animatorUp).before(animatorDown);
                animatorSet.start();

                animatorDown.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (onHeadNodeClickListener != null) {
                            onHeadNodeClickListener.onHeadNodeClick(holder, head);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else {
                if (onHeadNodeClickListener != null) {
                    onHeadNodeClickListener.onHeadNodeClick(holder, head);
                }
            }
        }

        /**
         * Precondition: the head is open. Message 16 checks hasOpenHeadNode and message 32 is only
         * sent for an open head; otherwise collapse returns early but the removal is still
         * announced. openHeadNode is cleared first, so hasOpenHeadNode turns false at once.
         */
        private void closeHead(final HeadNode head) {
            this.openHeadNode = null;
            // The position is taken before collapse, so the removed range starts right after the
            // head, or at the first sub node when the head is not shown, and spans the sub-node count.
            final int p = nodeDataProxy.headPosition(head);
            final int first = nodeDataProxy.firstSubPosition(head);
            nodeDataProxy.collapse(head);

            //执行更新
            notifyItemChanged(p);//更新头部图标

            notifyItemRangeRemoved(first, head.subNodes.size());//移除子节点
        }

        /**
         * Precondition: the head is closed, which expandHead checks. p is read before expand so
         * the insert range starts right after the head and spans its sub-node count.
         */
        private void openHead(final HeadNode head) {
            this.openHeadNode = head;
            final int p = nodeDataProxy.headPosition(head);
            nodeDataProxy.expand(head);

            //执行更新
            notifyItemChanged(p);

            notifyItemRangeInserted(p + 1, head.subNodes.size());
        }

        /**
         * 设置头节点点击动画的位移高度
         */
        public void setHeadAnimHeight(int headAnimHeight) {
            this.headAnimHeight = headAnimHeight;
        }

        /**
         * 为ViewHolder的itemView设置点击事件，按节点类型分发
         *
         * @param holder 被绑定的ViewHolder
         */
        protected void setupClickListener(final RecyclerView.ViewHolder holder) {
            //因为点击事件是由OnBindViewHolder绑定的，保证ViewHolder =holder
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                // Installed again on every bind. The position is read when the click happens, not
                // when the view is bound, so inserts and removals cannot make it stale. Checks run
                // in order: rapid click, availableResponseClick, valid position, node type. A head
                // or sub node that is not clickable matches no branch that does anything, so the
                // click is ignored.
                @Override
                public void onClick(View v) {
                    //快速点击保护
                    if (isRapidClick(getProcessingDuration())){
                        return;
                    }

                    //如果不可响应点击事件
                    if (!availableResponseClick()){
                        return;
                    }

                    int p = holder.getPosition();
                    if (!nodeDataProxy.isValidPosition(p)) {
                        return;
                    }

                    Node node = nodeDataProxy.getNode(p);

                    if (node instanceof HeadNode) {
                        HeadNode head = (HeadNode) node;

                        if (head.isClickable) {
                            clickHeadNode(holder, head, head.isNeedAnimation);
                            return;
                        }
                    }

                    if (node instanceof SubNode) {
                        SubNode subNode = (SubNode) node;
                        if (subNode.isClickable) {
                                // Step 1 moves the selection and step 2 updates head highlighting
                                // and calls the listener; message 18 runs step 2 alone.
                                if (checkBeforeSubNodeClick(subNode)){
                                    clickSubNodeStep1(subNode);
                                    clickSubNodeStep2(subNode, true);
                                }
                            return;
                        }
                    }

                    if (node instanceof HeaderNode) {
                        if (onHeaderNodeClickListener != null) {
                            onHeaderNodeClickListener.onHeaderNodeClick();
                        }
                        return;
                    }

                    if (node instanceof FooterNode) {
                        if (onFooterNodeClickListener != null) {
                            onFooterNodeClickListener.onFooterNodeClick();
                        }
                    }
                }
            });
        }

        /**
         * Only selectable nodes change selection. Example: select a0, then a1: lastSelectNode
         * becomes a0, currentSelectNode becomes a1, and a0 is rebound if it is still in the list.
         * Clicking a1 again leaves p at -1 and sets lastSelectNode to a1, which step 2 reads as a
         * repeat click.
         */
        void clickSubNodeStep1(SubNode subNode) {
            if (subNode.isSelectable) {

                int p = -1;
                if (this.currentSelectNode != null && this.currentSelectNode != subNode) {
                    p = this.getSubNodeAdapterPosition(this.currentSelectNode);
                }

                this.lastSelectNode = this.currentSelectNode;
                this.currentSelectNode = subNode;
                this.recordSelectNode = subNode;
                if (p != -1) {
                    notifyItemChanged(p);
                }
            }
        }

        /**
         * When the parent head changes, the old and new selected heads are rebound; a head with no
         * adapter position, hidden or collapsed away, is skipped. A selectable node reports
         * isSelected false on a repeat click and true otherwise, then is rebound. A non-selectable
         * node always reports true and is not rebound. callListener is passed through as given,
         * and is true from a click.
         */
        void clickSubNodeStep2(SubNode subNode, boolean callListener) {

            HeadNode head = nodeDataProxy.findParentHead(subNode);
            if (head != selectedHeadNode) {

                if (selectedHeadNode != null) {
                    int heapPos1 = nodeDataProxy.headPosition(selectedHeadNode);
                    if (heapPos1 >= 0) {
                        notifyItemChanged(heapPos1);
                    }
                }

                this.selectedHeadNode = head;
                int headPos2 = nodeDataProxy.headPosition(this.selectedHeadNode);
                if (headPos2 >= 0) {
                    notifyItemChanged(headPos2);
                }
            }

            if (subNode.isSelectable) {
                if (this.lastSelectNode == subNode && onSubNodeClickListener != null) {
                    onSubNodeClickListener.onSubNodeClick(subNode, false, callListener);
                } else if (onSubNodeClickListener != null) {
                    onSubNodeClickListener.onSubNodeClick(subNode, true, callListener);
                }
                notifyItemChanged(getSubNodeAdapterPosition(subNode));
            } else {
                if (onSubNodeClickListener != null) {
                    onSubNodeClickListener.onSubNodeClick(subNode, true, callListener);
                }
            }
        }

        /**
         * 滚动到子节点时，给定位置是否需要再多滚动一个位置
         */
        protected boolean considerScrollJump(int position) {
            // Hook for scrollToSubNode: returning true moves the target one more item in the
            // scroll direction.
            return false;
        }

        /**
         * 获取头节点在adapter数据列表中的位置
         */
        public int getHeadNodeAdapterPosition(HeadNode headNode) {
            return nodeDataProxy.headPosition(headNode);
        }


        public int getHeadNodeRawPosition(HeadNode headNode) {
            return nodeDataProxy.headRawPosition(headNode);
        }

        @Override
        public int getItemCount() {
            return nodeDataProxy.getSize();
        }

        @Override
        public int getItemViewType(int position) {
            Node node = nodeDataProxy.getNode(position);
            if (node instanceof HeadNode) {
                return TYPE_HEAD;
            } else if (node instanceof SubNode) {
                return TYPE_SUB;
            } else if (node instanceof HeaderNode) {
                return TYPE_HEADER;
            } else if (node instanceof FooterNode) {
                return TYPE_FOOTER;
            } else {
                return TYPE_SUB;
            }
        }

        public NodeDataProxy getNodeDataProxy() {
            return nodeDataProxy;
        }

        public HeadNode getOpenHeadNode() {
            return openHeadNode;
        }

        /**
         * Sums the width of every item before adapterPosition: heads add mHeadWidth, and
         * everything else, header and footer included, adds mSubWidth. Example: [A, a0, a1, B] at
         * position 3 gives headWidth + 2 * subWidth.
         */
        int getPositionWidth(int mHeadWidth, int mSubWidth, int adapterPosition) {
            int width = 0;
            final int positionInList = adapterPosition;
            for (int i = 0; i < positionInList; i++) {
                if (nodeDataProxy.getNode(i) instanceof HeadNode) {
                    width = width + mHeadWidth;
                } else {
                    width = width + mSubWidth;
                }
            }
            return width;
        }

        /**
         * Walks the list as a ring from the current selection, skipping anything that is not a sub
         * node, for at most size steps. Example: [A, a0, a1, B] with a1 selected and next true: 3
         * is B, 0 is A, 1 is a0, so a0 is returned. With a single sub node the current node itself
         * comes back; with none, null.
         */
        public SubNode getPreOrNextSubNode(boolean next) {
            if (this.currentSelectNode == null) {
                return null;
            }
            if (nodeDataProxy.isEmpty()) return null;

            int size = nodeDataProxy.getSize();

            int p = this.getSubNodeAdapterPosition(this.currentSelectNode);
            Node node = null;
            int count = 0;
            do {
                if (next) {
                    if (++p >= size)
                        p = 0;
                } else {
                    if (--p < 0)
                        p = size - 1;
                }
                node = nodeDataProxy.getNode(p);
            } while (!(node instanceof SubNode) && ++count < size);

            if (!(node instanceof SubNode)) {
                return null;
            }
            return (SubNode) node;
        }

        /**
         * Set only in clickSubNodeStep1 and, unlike currentSelectNode, not cleared by setNodeList.
         */
        SubNode getRecordSelectNode() {
            return recordSelectNode;
        }

        public HeadNode getSelectedHeadNode() {
            return selectedHeadNode;
        }

        public SubNode getSelectedSubNode() {
            return currentSelectNode;
        }

        public int getSubNodeAdapterPosition(SubNode subNode) {
            return nodeDataProxy.subNodePosition(subNode);
        }

        public int[] getSubNodeRawPosition(SubNode subNode) {
            return nodeDataProxy.subNodeRawPosition(subNode);
        }

        /**
         * Both checks are needed because replaceOpenHeadNode can record a head without opening it,
         * and setNodes can leave a head open without recording it.
         */
        boolean hasOpenHeadNode() {
            return openHeadNode != null && openHeadNode.isOpen;
        }

        /**
         * 绑定footer节点
         */
        public void onBindFooterNodeViewHolder(RecyclerView.ViewHolder viewHolder, FooterNode footernode) {

        }

        /**
         * 更新头View
         */
        public abstract void onBindHeadNodeViewHolder(RecyclerView.ViewHolder viewHolder, HeadNode node);

        /**
         * 绑定header节点
         */
        public void onBindHeaderNodeViewHolder(RecyclerView.ViewHolder viewHolder, HeaderNode headerNode) {

        }


        /**
         * setupClickListener runs after the subclass binds, so it replaces any OnClickListener the
         * subclass put on itemView.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder == null) {
                return;
            }
            Node node = nodeDataProxy.getNode(position);
            if (node instanceof HeadNode) {
                onBindHeadNodeViewHolder(viewHolder, (HeadNode) node);
            } else if (node instanceof HeaderNode) {
                onBindHeaderNodeViewHolder(viewHolder, (HeaderNode) node);
            } else if (node instanceof FooterNode) {
                onBindFooterNodeViewHolder(viewHolder, (FooterNode) node);
            } else {
                onBindSubNodeViewHolder(viewHolder, (SubNode) node);
            }
            setupClickListener(viewHolder);
        }

        /**
         * 更新子View
         */
        public abstract void onBindSubNodeViewHolder(RecyclerView.ViewHolder viewHolder, SubNode node);

        /**
         * Subclasses that pass a header or footer node must override the matching create method,
         * since these defaults return null.
         */
        public RecyclerView.ViewHolder onCreateFooterNodeView(LayoutInflater inflater, ViewGroup parent) {
            return null;
        }

        public abstract RecyclerView.ViewHolder onCreateHeadNodeView(LayoutInflater inflater, ViewGroup parent);

        public RecyclerView.ViewHolder onCreateHeaderNodeView(LayoutInflater inflater, ViewGroup parent) {
            return null;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEAD) {
                return onCreateHeadNodeView(LayoutInflater.from(context), parent);
            } else if (viewType == TYPE_HEADER) {
                return onCreateHeaderNodeView(LayoutInflater.from(context), parent);
            } else if (viewType == TYPE_FOOTER) {
                return onCreateFooterNodeView(LayoutInflater.from(context), parent);
            } else {
                return onCreateSubNodeView(LayoutInflater.from(context), parent);
            }
        }

        /**
         * 创建子View
         */
        public abstract RecyclerView.ViewHolder onCreateSubNodeView(LayoutInflater inflater, ViewGroup parent);

        /**
         * These replace methods only set fields: they change no isOpen flag, no list and send no
         * notify.
         */
        public void replaceOpenHeadNode(HeadNode head) {
            this.openHeadNode = head;
        }

        public void replaceSelectHeadNode(HeadNode selectHeadNode) {
            this.selectedHeadNode = selectHeadNode;
        }

        public void replaceSelectSubNode(SubNode selectSubNode) {
            this.currentSelectNode = selectSubNode;
        }

        /**
         * Clears the selected head and sub node but keeps openHeadNode, lastSelectNode and
         * recordSelectNode.
         */
        public void setNodeList(ArrayList<? extends HeadNode> nodeList, HeaderNode headerNode, FooterNode footerNode) {
            nodeDataProxy.setNodes(nodeList, headerNode, footerNode);

            this.selectedHeadNode = null;
            this.currentSelectNode = null;
        }

        public void setOnFooterNodeClickListener(OnFooterNodeClickListener onFooterNodeClickListener) {
            this.onFooterNodeClickListener = onFooterNodeClickListener;
        }

        public void setOnHeadNodeClickListener(OnHeadNodeClickListener onHeadNodeClickListener) {
            this.onHeadNodeClickListener = onHeadNodeClickListener;
        }

        public void setOnHeaderNodeClickListener(OnHeaderNodeClickListener onHeaderNodeClickListener) {
            this.onHeaderNodeClickListener = onHeaderNodeClickListener;
        }

        public void setOnSubNodeClickListener(OnSubNodeClickListener onSubNodeClickListener) {
            this.onSubNodeClickListener = onSubNodeClickListener;
        }

        /**
         * 是否允许该子节点被点击
         * 返回true则执行点击事件，否则点击会被无效化
         */
        public boolean checkBeforeSubNodeClick(SubNode node) {
            // Hook for subclasses: returning false drops the click before any selection change or
            // listener call.
            return true;
        }
    }

    /**
     * View节点
     */
    public interface Node extends Serializable {

    }

    /**
     * 可折叠或展开的头节点
     */
    public static abstract class HeadNode implements Node {

        /**
         * Defaults to empty. setNodes, expand, collapse and findParentHead read it without a null
         * check.
         */
        public ArrayList<? extends SubNode> subNodes = new ArrayList<>();//子节点列表

        public boolean isClickable = true;// 是否可以点击

        /**
         * Read only by setNodes; a hidden head that is open still puts its sub nodes in the list.
         */
        public boolean isVisible = true;//该节点是否显示，不显示则在列表中不会看到此节点

        public boolean isNeedAnimation = false;//点击后是否需要动画

        /**
         * Changed by expand and collapse. Setting it before setNodeList makes the head start
         * expanded.
         */
        public boolean isOpen = false;//列表中头节点是否展开
    }

    public static class FooterNode implements Node {
    }

    public static class HeaderNode implements Node {
    }

    /**
     * 头节点下的子节点
     */
    public static abstract class SubNode implements Node {
        /**
         * isClickable false makes the click do nothing; isSelectable false skips selection and
         * always reports isSelected true.
         */
        public boolean isClickable = true;
        public boolean isSelectable = true;
    }

    /**
     * expandState is 16 when expanding starts, 17 when it ends, 32 when collapsing starts and 33
     * when it ends.
     */
    public interface OnExpandStateListener {
        void onExpandState(HeadNode head, int expandState);
    }

    /**
     * 头节点点击事件
     */
    public interface OnHeadNodeClickListener {
        void onHeadNodeClick(RecyclerView.ViewHolder headHolder, HeadNode head);
    }

    public interface OnHeaderNodeClickListener {
        void onHeaderNodeClick();
    }

    public interface OnFooterNodeClickListener {
        void onFooterNodeClick();
    }

    /**
     * 子节点点击事件
     */
    public interface OnSubNodeClickListener {
        /**
         * isSelected is false when the same selectable node is clicked again; callListener is
         * passed through from clickSubNodeStep2.
         */
        void onSubNodeClick(SubNode subNode, boolean isSelected, boolean callListener);
    }

    public FoldListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public FoldListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Only subWidth goes to the layout manager; headWidth is used only by getScrollXDistance.
     */
    private void applyWidths() {
        layoutManager.setItemWidth(subWidth);
    }

    /**
     * Runs expansion as 16, then 17 at once, then 18 after 500 ms, and collapse as 32, then 48
     * after 500 ms. Each step posts a fresh message with the same head; the 500 ms delays set how
     * long touches stay blocked.
     */
    private Handler animationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            HeadNode head = (HeadNode) msg.obj;

            Message sendMsg = animationHandler.obtainMessage();
            sendMsg.obj = head;

            switch (msg.what) {

                // Another open head is collapsed first, so only one head is open. Because
                // expandHead refuses an open head, any open head found here is a different one.
                case 16://开始展开
                    isAnimating = true;
                    dispatchExpandState(head, 16);
                    sendMsg.what = 17;

                    if (foldAdapter.hasOpenHeadNode()) {
                        HeadNode oldHead = foldAdapter.getOpenHeadNode();
                        foldAdapter.closeHead(oldHead);
                    }

                    animationHandler.sendMessage(sendMsg);

                    break;


                // The scroll position is read after the old head closes, so it already reflects
                // the removed sub nodes; the head is moved to the left edge before its sub nodes
                // are inserted.
                case 17://开始滚动
                    layoutManager.scrollToPositionWithOffset(nodeDataProxy.headPosition(head), 0);//滚动到目标

                    foldAdapter.openHead(head);

                    sendMsg.what = 18;

                    animationHandler.sendMessageDelayed(sendMsg, 500);

                    break;


                // Reports end of expansion with code 17, not the message number.
                case 18:
                    isAnimating = false;
                    dispatchExpandState(head, 17);
                    if (hasPendingSubNodeClick){
                        hasPendingSubNodeClick = false;
                        foldAdapter.clickSubNodeStep2(pendingSubNode,pendingSubNodeFlag);
                    }
                    break;

                // The collapse and its notify calls happen at once; the 500 ms delay only keeps
                // isClosing set.
                case 32:

                    isClosing = true;
                    dispatchExpandState(head, 32);
                    foldAdapter.closeHead(head);

                    sendMsg.what = 48;

                    animationHandler.sendMessageDelayed(sendMsg, 500);

                    break;

                case 48:
                    isClosing = false;
                    dispatchExpandState(head, 33);
                    break;
            }
        }
    };

    private void dispatchExpandState(HeadNode head, final int stateCode) {
        if (expandStateListener == null) {
            return;
        }

        expandStateListener.onExpandState(head, stateCode);
    }

    /**
     * 快速点击，false为非快速点击，true为快速点击
     * */
    public synchronized static boolean isRapidClick(long durationEnable){
        // Every call records the current time, rapid or not, so each call restarts the window.
        // Example with 300: calls at 0, 200, 450 and 800 ms give false, true, true (250 ms after
        // 200) and false.
        boolean isFastClick = (System.currentTimeMillis() - lastClickTime) < durationEnable;
        lastClickTime = System.currentTimeMillis();
        return isFastClick;
    }

    /**
     * Horizontal layout, not reversed. Attribute defaults: folding allowed, 30 px bounce, 0 for
     * both widths.
     */
    private void initView(Context context, AttributeSet attrs) {
        layoutManager = new FastLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);

        //Resource
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FoldView);
        canFold = typedArray.getBoolean(R.styleable.FoldView_FV_LIST_CAN_FOLD, true);
        headAnimHeight = typedArray.getDimensionPixelSize(R.styleable.FoldView_FV_LIST_HEAD_ANIM_HEIGHT, 30);
        headWidth = typedArray.getDimensionPixelSize(R.styleable.FoldView_FV_HEAD_WIDTH, 0);
        subWidth = typedArray.getDimensionPixelSize(R.styleable.FoldView_FV_SUB_WIDTH, 0);
        typedArray.recycle();
        applyWidths();
    }

    /**
     * 设置头和子view的宽度
     */
    public void setWidths(int headWidth, int subWidth) {
        // Changes the item width at once; headWidth only changes the getScrollXDistance estimate.
        this.headWidth = headWidth;
        this.subWidth = subWidth;
        applyWidths();
    }


    /**
     * Ignored while any sequence runs, when folding is off, or when the head is already open; the
     * work is posted to the handler rather than run directly.
     */
    public void expandHead(HeadNode head) {
        if (isAnimating || isClosing || !canFold || head.isOpen) {
            return;
        }

        Message msg = animationHandler.obtainMessage();
        msg.what = 16;
        msg.obj = head;
        animationHandler.sendMessage(msg);
    }

    /**
     * Scrolls so the sub node and one neighbour on the side where it is cut off become visible,
     * stepping over a head node, with the target kept within 0 and itemCount - 1. A node strictly
     * inside the fully visible range, other than the second from either end, is left as is and
     * only scrolled to.
     */
    public void scrollToSubNode(SubNode subNode) {
        if (subNode == null) {
            return;
        }

        int position = foldAdapter.getSubNodeAdapterPosition(subNode);//要移动到的adapterPositon
        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

        int firstDirectVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastStateVisibleItem = layoutManager.findLastVisibleItemPosition();

        int itemCount = layoutManager.getItemCount();
        itemCount -= 1;
        // Example: fully visible 2 to 6, target 6: becomes 7, and if 7 is a head, 8, then capped
        // at the last index.
        if (position >= lastVisibleItem) {
            position += 1;
            if (position > itemCount) {
                position = itemCount;
            }
            //目标为头节点时再向后移动一个位置
            if (foldAdapter.getNodeDataProxy().getNode(position) instanceof HeadNode) {
                position = position + 1;
                if (position > itemCount) {
                    position = itemCount;
                }
            }

            if (position < itemCount) {
                if (foldAdapter.considerScrollJump(position)) {
                    position++;
                }
            }

        } else if (position <= firstVisibleItem) {
            // Mirror of the case above: one step back, one more over a head, never below 0.
            position -= 1;
            if (position < 0) {
                position = 0;
            }
            //目标为头节点时再向前移动一个位置
            if (foldAdapter.getNodeDataProxy().getNode(position) instanceof HeadNode) {
                position = position - 1;
                if (position < 0) {
                    position = 0;
                }
            }

            if (position > 0) {
                if (foldAdapter.considerScrollJump(position)) {
                    position--;
                }
            }

        } else if (position == lastVisibleItem - 1) {

            // Target is second to last fully visible: when the last fully visible item is a head
            // with a partly shown item after it, scroll to that partly shown item.
            boolean isHead = foldAdapter.getNodeDataProxy().getNode(lastVisibleItem) instanceof HeadNode;

            if (lastVisibleItem != lastStateVisibleItem && isHead) {
                position = lastStateVisibleItem;
            }

            if (position < itemCount) {
                if (foldAdapter.considerScrollJump(position + 1)) {
                    position++;
                }
            }
        } else if (position == firstVisibleItem + 1) {

            // Mirror case at the left edge, using the partly shown item before the first fully
            // visible head.
            boolean isHead = foldAdapter.getNodeDataProxy().getNode(firstVisibleItem) instanceof HeadNode;

            if (firstVisibleItem != firstDirectVisibleItem && isHead) {
                position = firstDirectVisibleItem;
            }

            if (position > 0) {
                if (foldAdapter.considerScrollJump(position - 1)) {
                    position--;
                }
            }
        }

        // Stops any fling first so it does not keep moving the list away from the new target.
        stopScroll();
        smoothScrollToPosition(position);
    }

    /**
     * Like expandHead, ignored during a running sequence or when folding is off; a closed head
     * sends nothing.
     */
    public void collapseHead(HeadNode head) {
        if (isAnimating || isClosing || !canFold) {
            return;
        }

        if (head == null){
            return;
        }

        if (head.isOpen) {
            Message msg = animationHandler.obtainMessage();
            msg.what = 32;
            msg.obj = head;
            animationHandler.sendMessage(msg);
        }
    }

    /**
     * Returning false drops the whole gesture, children's clicks included, for as long as either
     * flag is set.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isAnimating || isClosing){
            return false;
        }else{
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Estimates horizontal scroll as the summed widths before the first visible item plus how far
     * that item is past the left edge. Example: headWidth 100, subWidth 60, first visible position
     * 2 in [A, a0, a1] with left -20 gives 160 + 20 = 180. It is only right when both widths match
     * the real item widths.
     */
    public int getScrollXDistance() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        if (position < 0) {
            return 0;
        }
        View firstVisibleChildView = layoutManager.findViewByPosition(position);
        int headTotalLength = foldAdapter.getPositionWidth(headWidth, subWidth, position);
        return -firstVisibleChildView.getLeft() + headTotalLength;
    }

    /**
     * 设置是否可以折叠头节点节点
     */
    public void setCanFold(boolean canFold) {
        // Takes effect on the next expandHead or collapseHead call; a running sequence still
        // finishes.
        this.canFold = canFold;
    }

    /**
     * Pushes the bounce height, adopts the adapter's proxy, and installs a sub-node listener that
     * replaces any set on the adapter directly: it scrolls to the node and then forwards to the
     * view's listener.
     */
    public void setFoldAdapter(FoldAdapter adapter) {
        this.foldAdapter = adapter;
        this.foldAdapter.setHeadAnimHeight(headAnimHeight);
        setAdapter(adapter);
        nodeDataProxy = adapter.getNodeDataProxy();
        adapter.setOnSubNodeClickListener(new OnSubNodeClickListener() {
            @Override
            public void onSubNodeClick(SubNode subNode, boolean isSelected, boolean callListener) {
                scrollToSubNode(subNode);
                // The view-level listener must be set through setOnSubNodeClickListener before the
                // first sub-node click reaches here.
                subNodeClickListener.onSubNodeClick(subNode, isSelected,callListener);
            }
        });
    }

    public void setOnExpandStateListener(OnExpandStateListener expandStateListener) {
        this.expandStateListener = expandStateListener;
    }

    /**
     * Forwards to the adapter, so setFoldAdapter must come first.
     */
    public void setOnHeadNodeClickListener(OnHeadNodeClickListener headNodeClickListener) {
        this.foldAdapter.setOnHeadNodeClickListener(headNodeClickListener);
    }

    /**
     * Called only through the wrapper installed in setFoldAdapter, after the list has scrolled to
     * the node.
     */
    public void setOnSubNodeClickListener(OnSubNodeClickListener subNodeClickListener) {
        this.subNodeClickListener = subNodeClickListener;
    }
}
